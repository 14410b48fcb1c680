package oracle.imt.lib.region;

/**
* Class for building in memory region object based on region bitmap
* <br>
* startBuild(Region) -  initialize or reset internal state to start building new instance
*     of region
*/
public class RegionBitmapBuilder {

	public static final String RCS_ID = "$Header: /private/source/ade/src/java/lib/region/RegionBitmapBuilder.java,v 1.1 2002/06/19 01:11:22 rroe Exp $";

    private Region      m_rgn ;
    private ScanLine    m_scanLine ;
    private int         m_nScans ;
    private int         m_leftmost = Integer.MAX_VALUE;
    private int         m_topmost = Integer.MAX_VALUE;
    private int         m_rightmost = Integer.MIN_VALUE;
    private int         m_bottommost = Integer.MIN_VALUE;


    /**
     * Clears rgn and makes it the build target. Bounds start inverted, at MAX and MIN, so that any
     * real value replaces them.
     */
    public RegionBitmapBuilder(Region rgn)
    {

        rgn.clear();
        m_rgn = rgn;
        m_nScans = 0;
        m_leftmost = Integer.MAX_VALUE;
        m_topmost = Integer.MAX_VALUE;
        m_rightmost = Integer.MIN_VALUE;
        m_bottommost = Integer.MIN_VALUE;

    }


    /**
     * Performs the same reset as the constructor, so one builder can be reused for another region.
     */
    public void startBuild(Region rgn)
    {

        rgn.clear();
        m_rgn = rgn;
        m_nScans = 0;
        m_leftmost = Integer.MAX_VALUE;
        m_topmost = Integer.MAX_VALUE;
        m_rightmost = Integer.MIN_VALUE;
        m_bottommost = Integer.MIN_VALUE;

    }


}
