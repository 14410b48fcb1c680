/*
 * Stores one horizontal band of a region as two parallel arrays of scan left and right ends, with
 * the first m_num slots in use, grown as scans are appended. Region.normalize calls mergeScans on
 * each line so its scans become sorted and disjoint. It then drops the lines left empty and takes
 * its bounds from getMostLeft, getMostRight and getScanNum.
 */
package oracle.imt.lib.region;

/**
 * A band of a region from top up to bottom (bottom exclusive) holding its scans.
 */
public class ScanLine {

    public int top, bottom;

    private int[] m_x1;
    private int[] m_x2;
    private int m_num;

    public ScanLine(int top, int bottom) {
        // Starts with room for four scans, which the top and bottom constructor always uses.
        this(4);
        this.top = top;
        this.bottom = bottom;
    }

    public ScanLine(int capacity) {
        m_x1 = new int[capacity];
        m_x2 = new int[capacity];
    }

    public void setTop(int top) { this.top = top; }
    public void setBottom(int bottom) { this.bottom = bottom; }
    public int getTop() { return top; }
    public int getBottom() { return bottom; }
    public int getScanNum() { return m_num; }
    public boolean isEmpty() { return m_num == 0; }

    /**
     * Makes room for at least num scans.
     */
    public void reserveScans(int num) {
        if (num > m_x1.length) {
            int[] x1 = new int[num];
            int[] x2 = new int[num];
            // Only the m_num used entries are copied; slots past them hold no scans.
            System.arraycopy(m_x1, 0, x1, 0, m_num);
            System.arraycopy(m_x2, 0, x2, 0, m_num);
            m_x1 = x1;
            m_x2 = x2;
        }
    }

    public void appendScan(int left, int right) {
        // Growth to m_num * 2 + 1 also works from capacity zero: a ScanLine(0) grows to 1, then 3,
        // then 7.
        if (m_num == m_x1.length)
            reserveScans(m_num * 2 + 1);
        m_x1[m_num] = left;
        m_x2[m_num] = right;
        m_num++;
    }

    public int getMostLeft() {
        // An empty line gives MAX_VALUE here and MIN_VALUE from getMostRight, so bounds must come
        // only from lines with scans, as Region.normalize does by removing empty lines first.
        int res = Integer.MAX_VALUE;
        for (int i = 0; i < m_num; i++)
            if (m_x1[i] < res) res = m_x1[i];
        return res;
    }

    public int getMostRight() {
        int res = Integer.MIN_VALUE;
        for (int i = 0; i < m_num; i++)
            if (m_x2[i] > res) res = m_x2[i];
        return res;
    }

    /**
     * Fills into with scan i and returns it.
     */
    public Scan getScan(int i, Scan into) {
        into.x1 = m_x1[i];
        into.x2 = m_x2[i];
        return into;
    }

    /**
     * Sorts the scans by their left end and joins those that overlap or touch.
     */
    void mergeScans() {
        for (int i = 1; i < m_num; i++) {
            int x1 = m_x1[i], x2 = m_x2[i], j = i;
            for (; j > 0 && m_x1[j - 1] > x1; j--) {
                m_x1[j] = m_x1[j - 1];
                m_x2[j] = m_x2[j - 1];
            }
            m_x1[j] = x1;
            m_x2[j] = x2;
        }
        int n = 0;
        for (int i = 0; i < m_num; i++) {
            // A scan joins the last kept one when it starts at or before that one's end, so
            // touching runs merge; sorted [0,5), [2,3), [5,8) become one [0,8), the kept end only
            // ever growing.
            if (n > 0 && m_x1[i] <= m_x2[n - 1]) {
                if (m_x2[i] > m_x2[n - 1])
                    m_x2[n - 1] = m_x2[i];
            }
            else {
                m_x1[n] = m_x1[i];
                m_x2[n] = m_x2[i];
                n++;
            }
        }
        m_num = n;
    }

}
