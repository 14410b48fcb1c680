package oracle.imt.lib.region;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Class for enumerating all scanlines in specified direction.
 * It is more efficient to create one enumerator and reuse it then create
 * and destroy enumerators each time you need scanlines in different directions
 * <br>
 * Warning: Use separate instance of enumerator to obtain scanLines and to obtain rectangles
 * concurrently
 */

public class ScanLineEnumerator implements Enumeration {

	public static final String	RCS_ID = "$Header: /private/source/ade/src/java/lib/region/ScanLineEnumerator.java,v 1.1 2002/06/19 01:11:23 rroe Exp $" ;

    private Region              m_rgn;
    private ScanLineReader      m_reader;
    private boolean             m_top2bottom_dir = false;
    private int                 m_scanLineNum ;
    private int                 m_scanLinesLeft ;
	

   private static final int DEBUG_NONE = 0;
   private static final int DEBUG_FATAL = 1;
   private static final int DEBUG_ERROR = 2;
   private static final int DEBUG_DEBUG = 3;
   private static final int DEBUG_MAXIMUM = 4;


	// Set Debug Level Here
   private static final int DEBUG_LEVEL = DEBUG_FATAL;
	 

// Enumeration Interface
	public boolean hasMoreElements() {

		// This counts the lines not yet returned, so it works in either direction. An empty region
		// starts at 0.
		return ( m_scanLinesLeft > 0 ) ;

	}


	/**
	 * Every element is the same reader attached to the next line, so a caller must finish with one
	 * element before requesting the next.
	 */
	public Object nextElement() throws NoSuchElementException {

		ScanLine scanline = getNextScanLine() ;

		if (scanline == null) 
			throw new NoSuchElementException("No elements left") ;

		m_reader.attachScanLine(scanline) ;

	    return m_reader ;

	}

	ScanLineEnumerator(Region rgn, ScanLineReader reader , boolean top2bottom) 
	{
    	m_top2bottom_dir = top2bottom ;

		m_rgn = rgn ;
		m_scanLinesLeft = m_rgn.getScanLineNum() ;
		
		m_reader = reader ;
					
        // Starts at the first line for top-to-bottom order and at the last line otherwise.
        if (m_top2bottom_dir)
        	m_scanLineNum = 0 ;
        else
			m_scanLineNum = m_rgn.getScanLineNum() - 1; 

		
	}


    /**
     * Returns the line at the current index and then steps in the chosen direction. It returns
     * null once the index leaves the range.
     */
    private final ScanLine getNextScanLine()
    {

		ScanLine scanline = null;
	
        if ((m_scanLineNum >= 0) && (m_scanLineNum < m_rgn.getScanLineNum()))
        {

            scanline = m_rgn.getScanLine(m_scanLineNum);
			m_scanLinesLeft-- ;
			
			if (m_top2bottom_dir)
				m_scanLineNum++ ;
			else
			    m_scanLineNum--;

            return scanline;

        }
        return null;
	}


}
