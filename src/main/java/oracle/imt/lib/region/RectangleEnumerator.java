/*
 * Walks a Region's scanlines and, within each one, its scans, turning each scan it reaches into a
 * rectangle that spans the scan's x-range and the scanline's band. A direction bit mask, given at
 * construction or in attachRegion, decides whether scanlines run top-to-bottom or bottom-to-top
 * and whether scans run left-to-right or right-to-left. hasMoreElements and nextElement share a
 * one-element lookahead, m_ready, which makeNextRect fills by pulling the next scan through
 * getNextScan and getNextScanLine. The caller's Rectangle is overwritten and returned for every
 * element, so a caller that keeps results must copy them.
 */
package oracle.imt.lib.region;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Class for enumerating all reactangles in region in specified direction.
 * It is more efficient to create one enumerator and reuse it then create
 * and destroy enumerators each time you need rectangles in different directions
 */

public class RectangleEnumerator implements Enumeration {

	public static final String	RCS_ID = "$Header: /private/source/ade/src/java/lib/region/RectangleEnumerator.java,v 1.2 2002/10/08 02:27:44 jdoe Exp $" ;

	/**
	 * Bit flags: START_LEFT set means scans run left to right, and START_TOP set means scanlines
	 * run top to bottom; the DIR_ constants combine them, so DIR_RIGHT_BOTTOM, with neither bit
	 * set, starts at the bottom-right.
	 */
	private static final int START_LEFT = 1;
	private static final int START_TOP = 2;

	static final int DIR_LEFT_TOP = START_LEFT | START_TOP;
	static final int DIR_RIGHT_TOP = START_TOP ;
	static final int DIR_LEFT_BOTTOM = START_LEFT;
	static final int DIR_RIGHT_BOTTOM = 0 ;	

   private static final int DEBUG_NONE = 0;
   private static final int DEBUG_FATAL = 1;
   private static final int DEBUG_ERROR = 2;
   private static final int DEBUG_DEBUG = 3;
   private static final int DEBUG_MAXIMUM = 4;


	// Set Debug Level Here
   private static final int DEBUG_LEVEL = DEBUG_FATAL;
   	
    /**
     * Caller-supplied rectangle that is refilled in place for every element; it is set to null
     * once the region is exhausted, which ends both enumeration loops.
     */
    private Rectangle m_rect;

    private Region  m_rgn;
	private ScanLine m_scanline;
	
    /**
     * -1 means no scanline has been visited yet, so getNextScanLine picks the starting index from
     * the direction.
     */
    private int     m_scanLineNum = -1;
    private int     m_scanNum = -1;	
    private boolean m_left2right_dir = false;
    private boolean m_top2bottom_dir = false;
    
    private final Scan m_scan = new Scan() ;
    /**
     * Lookahead filled by hasMoreElements, so a following nextElement returns it instead of
     * advancing again.
     */
    private Rectangle m_ready ;

    RectangleEnumerator(Region rgn, Rectangle rect , int startdir) {

        attachRegion(rgn , rect , startdir) ;

    }


    /**
     * Resets all cursors so the enumerator can be reused; after exhaustion m_rect is null, so a
     * Rectangle must be passed in again.
     */
    void attachRegion(Region rgn , Rectangle rect, int startdir)
    {
    	m_left2right_dir = (startdir&START_LEFT) == START_LEFT;
    	m_top2bottom_dir = (startdir&START_TOP) == START_TOP;

        m_rgn = rgn ;
        m_rect = rect ;
    	m_ready = null ;
		m_scanline = null ;
	    m_scanLineNum = -1 ;
    	m_scanNum = -1 ;

    }


// Enumeration Interface
    public boolean hasMoreElements()
    {

        while (m_rect != null)
        {

            if (m_ready != null)
                return true ;
            m_ready = makeNextRect() ;

        }
        return false ;

    }

    public Object nextElement() throws NoSuchElementException
    {

		Rectangle res = null ;
		
	    while (m_rect != null)
	    {
	
			if (m_ready != null)
			{
				res = m_ready;
				m_ready = null ;
				return res ;

			}
			m_ready = makeNextRect() ;
	
	    }
	    throw new NoSuchElementException("No elements left");

    }


    private final ScanLine getNextScanLine()
    {

        m_scanline = null;
        if (m_scanLineNum == -1)
        {

            if (m_top2bottom_dir) { m_scanLineNum = 0 ; }
            else { m_scanLineNum = m_rgn.getScanLineNum() - 1; }

        }
        else
        {

            if (m_top2bottom_dir) { m_scanLineNum++;  }
            else { m_scanLineNum--; }

        }

        // Stepping past either end leaves the cursor out of range and yields null, which
        // makeNextRect turns into the end of enumeration.
        if ((m_scanLineNum >= 0) && (m_scanLineNum < m_rgn.getScanLineNum()))
        {

            m_scanline = m_rgn.getScanLine(m_scanLineNum);

            if (m_left2right_dir) { m_scanNum = 0; }
            else { m_scanNum = m_scanline.getScanNum() -1; }

            return m_scanline;

        }

        return null;
    }

// BUG: Assumes region is normalized
    private final Scan getNextScan()
    {

        if ( (m_scanline == null) ||
                ((m_scanNum < 0) || (m_scanNum >= m_scanline.getScanNum())) )
            m_scanline = getNextScanLine();

        if (m_scanline != null &&
                (m_scanNum >= 0 ) && (m_scanNum < m_scanline.getScanNum()))
        {

            // The shared m_scan is filled by the scanline and returned, and the index moves one
            // step in the chosen direction after the read.
            if (m_left2right_dir)
                return m_scanline.getScan(m_scanNum++, m_scan);
            else
                return m_scanline.getScan(m_scanNum--, m_scan);

        }

        return null;

    }


    private static final void checkDir(int dir)
    {

        switch (dir)
        {

            case DIR_LEFT_BOTTOM:
            case DIR_RIGHT_BOTTOM:
            case DIR_LEFT_TOP:
            case DIR_RIGHT_TOP:

                return;

        }
        throw new IllegalArgumentException("Invalid Direction scpecified "
            + dir);

    }


    private static final void checkRegion(Region rgn)
    {
        rgn.normalize();
    }


    private final Rectangle makeNextRect()
    {

       Scan scan = getNextScan() ;

       if (scan != null) {

            // Example: a scanline with top 10 and bottom 14 and a scan from x1 3 to x2 8 gives x
            // 3, y 10, width 5 and height 4.
            m_rect.y = m_scanline.top;
            m_rect.height = m_scanline.bottom - m_scanline.top;
            m_rect.x = scan.x1; // NB: Assume Normalized let our caller do
            m_rect.width = scan.x2 - scan.x1;
    
            return m_rect;

    	} 
    	else {

			m_rect = null ;
			return null ;

		}

    }


}
