package oracle.imt.lib.region;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * A region held as scan lines. Normalized, its lines run top to bottom, none empty, and each
 * line's scans run left to right without overlapping or touching.
 */
public class Region implements IRegion {

    public static final int DIR_LEFT_TOP = RectangleEnumerator.DIR_LEFT_TOP;

    private final Vector m_lines = new Vector();
    private int m_left, m_right, m_top, m_bottom;
    private int m_nScans;

    public Region() {
    }

    public void clear() {
        m_lines.removeAllElements();
        setNormalized(Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE);
        m_nScans = 0;
    }

    public void reserveScanLines(int num) { m_lines.ensureCapacity(num); }

    public void appendScanLine(ScanLine line) { m_lines.addElement(line); }

    public int getScanLineNum() { return m_lines.size(); }

    public ScanLine getScanLine(int i) { return (ScanLine)m_lines.elementAt(i); }

    /**
     * Sets the bounds of a region whose lines are already in normal order.
     */
    public void setNormalized(int left, int right, int top, int bottom) {
        m_left = left;
        m_right = right;
        m_top = top;
        m_bottom = bottom;
    }

    public void setNumberScans(int num) { m_nScans = num; }

    /**
     * Sorts the lines by top, sorts and merges each line's scans, drops empty lines, and sets
     * the bounds and the scan count. With no line left the bounds stay inverted.
     */
    public void normalize() {
        for (int i = 1; i < m_lines.size(); i++) {
            ScanLine line = getScanLine(i);
            int j = i;
            for (; j > 0 && getScanLine(j - 1).top > line.top; j--)
                m_lines.setElementAt(m_lines.elementAt(j - 1), j);
            m_lines.setElementAt(line, j);
        }
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        int scans = 0;
        for (int i = m_lines.size() - 1; i >= 0; i--) {
            ScanLine line = getScanLine(i);
            line.mergeScans();
            if (line.isEmpty()) {
                m_lines.removeElementAt(i);
                continue;
            }
            left = Math.min(left, line.getMostLeft());
            right = Math.max(right, line.getMostRight());
            top = Math.min(top, line.top);
            bottom = Math.max(bottom, line.bottom);
            scans += line.getScanNum();
        }
        setNormalized(left, right, top, bottom);
        setNumberScans(scans);
    }

    /**
     * Enumerates the rectangles in direction startdir, each one being rect refilled.
     */
    public RectangleEnumerator getRectangleEnumerator(Rectangle rect, int startdir) {
        return new RectangleEnumerator(this, rect, startdir);
    }

    /**
     * Enumerates the lines, each one being reader attached to the next line.
     */
    public ScanLineEnumerator getScanLineEnumerator(ScanLineReader reader, boolean top2bottom) {
        return new ScanLineEnumerator(this, reader, top2bottom);
    }

}
