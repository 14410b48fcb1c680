package oracle.imt.lib.region;

/**
 * One horizontal run of a scan line, from x1 up to x2 (x2 exclusive).
 */
public class Scan {

    public int x1, x2;

    public Scan() {
    }

}
