/*
 * Builds a Region one scanline at a time: newScanLine opens a band, addScan appends horizontal
 * spans to it, and generateRegion or generateNormalizeRegion closes the last band and hands the
 * region out. Each time a scanline is closed, doneScanLine appends it to the region if it holds
 * any scan and widens the running bounding box. generateRegion then passes that box on, together
 * with the count of added scans. Generating leaves m_rgn null, so a startBuild call must come
 * before the next build.
 */
package oracle.imt.lib.region;

/**
* Class for building in memory region object
* <br>
* startBuild(Region) -  initialize or reset internal state to start building new instance
*     of region
*/
public class RegionNormalBuilder implements IRegionBuilder {


	public static final String RCS_ID 
    			= "$Header: /private/source/ade/src/java/lib/region/RegionNormalBuilder.java,v 1.2 2002/09/18 02:51:35 jdoe Exp $";

   private static final int DEBUG_NONE = 0;
   private static final int DEBUG_FATAL = 1;
   private static final int DEBUG_ERROR = 2;
   private static final int DEBUG_DEBUG = 3;
   private static final int DEBUG_MAXIMUM = 4;

	// Set Debug Level Here
   private static final int DEBUG_LEVEL = DEBUG_FATAL;


    private Region      m_rgn ;
    private ScanLine    m_scanLine ;
    private int         m_nScans ;
    /**
     * The bounds start at the opposite extremes so that the first saved scanline replaces all
     * four.
     */
    private int         m_leftmost = Integer.MAX_VALUE;
    private int         m_topmost = Integer.MAX_VALUE;
    private int         m_rightmost = Integer.MIN_VALUE;
    private int         m_bottommost = Integer.MIN_VALUE;


    public RegionNormalBuilder(Region rgn)
    {

        rgn.clear();
        m_rgn = rgn;
        m_nScans = 0;
        m_leftmost = Integer.MAX_VALUE;
        m_topmost = Integer.MAX_VALUE;
        m_rightmost = Integer.MIN_VALUE;
        m_bottommost = Integer.MIN_VALUE;

    }


    public void startBuild(Region rgn) {

        m_scanLine = null ;
        rgn.clear();
        m_rgn = rgn;
        m_nScans = 0;
        m_leftmost = Integer.MAX_VALUE;
        m_topmost = Integer.MAX_VALUE;
        m_rightmost = Integer.MIN_VALUE;
        m_bottommost = Integer.MIN_VALUE;

    }
    
    
    public void startBuild() 
    	{
    	m_scanLine = null ;m_rgn = new Region() ;
        m_nScans = 0;
        m_leftmost = Integer.MAX_VALUE;
        m_topmost = Integer.MAX_VALUE;
        m_rightmost = Integer.MIN_VALUE;
        m_bottommost = Integer.MIN_VALUE;
    	}

    public RegionNormalBuilder() 
    	{ m_rgn = new Region() ; }    
    

	public final void reserveScanLines(int num)  
		{ m_rgn.reserveScanLines(num) ; }
        
	/**
	 * If the previous scanline was saved, doneScanLine has nulled it and a new one is created; if
	 * it was empty it is kept and only its top and bottom are replaced, so its storage is reused.
	 */
	public final void newScanLine(int top, int bottom) {

        doneScanLine();
        if( m_scanLine == null ) {

            m_scanLine = new ScanLine(top, bottom);

        }
       	else {

            m_scanLine.setTop(top);
            m_scanLine.setBottom(bottom);

        } 
        
    }
    
    
    /**
     * knownCapacity only sizes a newly created scanline; a kept empty one is reused as it is.
     */
    public final void newScanLine(int knownCapacity, int top, int bottom) {

        doneScanLine();
        if (m_scanLine == null)
        	m_scanLine = new ScanLine(knownCapacity);
        m_scanLine.setTop(top);
        m_scanLine.setBottom(bottom);

    }
    
    
    public final void reserveScans(int num) 
    	{ if( m_scanLine != null ) m_scanLine.reserveScans(num) ; }
    	
    public final void reserveTotalScans(int num) { }
    
    
    /**
     * Scans added before any newScanLine are dropped and not counted.
     */
    public final void addScan(int left,int right)  {

        if( m_scanLine != null ) {

            m_scanLine.appendScan(left,right);
            m_nScans++ ;

        }

    }


    /**
     * The bounds are passed as left, right, top, bottom; if no scanline was saved, they stay at
     * their extreme starting values.
     */
    public final IRegion generateRegion() { // Returns Region

        doneScanLine();

        Region res = m_rgn ;
        m_rgn = null ;
        res.setNormalized(m_leftmost, m_rightmost,
                m_topmost, m_bottommost);

        res.setNumberScans(m_nScans);
        return res;

    }

    /**
     * Calls the region's normalize instead of handing over the tracked bounds and scan count.
     */
    public final Region generateNormalizeRegion() {

        doneScanLine() ;

        Region res = m_rgn ;
        m_rgn = null ;
        res.normalize();
        return res;

    }
    
    
    private final void doneScanLine() {

        if (m_scanLine == null )
            return;

        if ( !m_scanLine.isEmpty()) { // Empty scanlines are not saved

            if (m_scanLine.getBottom() > m_bottommost)
                m_bottommost = m_scanLine.getBottom();
            if (m_scanLine.getTop() < m_topmost)
                m_topmost = m_scanLine.getTop();

            int mostleft = m_scanLine.getMostLeft();
            if (mostleft < m_leftmost)
                m_leftmost = mostleft;

            int mostright = m_scanLine.getMostRight();
            if (mostright > m_rightmost)
                m_rightmost = mostright;

            m_rgn.appendScanLine(m_scanLine);
            // Dropping the reference hands the object to the region, so the next newScanLine
            // creates a fresh scanline instead of changing one the region now holds.
            m_scanLine = null  ;

        }

    }


}
