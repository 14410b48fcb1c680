package oracle.imt.lib.region;

/**
 * Reads the scan line it is attached to: its top, its bottom and its scans.
 */
public class ScanLineReader {

    private ScanLine m_line;

    public ScanLineReader() {
    }

    void attachScanLine(ScanLine line) { m_line = line; }

    public int getTop() { return m_line.top; }
    public int getBottom() { return m_line.bottom; }
    public int getScanNum() { return m_line.getScanNum(); }
    public Scan getScan(int i, Scan into) { return m_line.getScan(i, into); }

}
