package oracle.imt.lib.region;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.util.Enumeration;
import org.junit.Test;

public class RegionTest {
   static Region build() {
      RegionNormalBuilder b = new RegionNormalBuilder();
      b.addScan(9, 9);
      b.newScanLine(0, 2);
      b.addScan(0, 3);
      b.addScan(5, 6);
      b.newScanLine(2, 3);
      b.newScanLine(4, 5);
      b.addScan(1, 2);
      return (Region)b.generateRegion();
   }

   static String rects(Region r, int dir) {
      String s = "";
      for (Enumeration e = r.getRectangleEnumerator(new Rectangle(), dir); e.hasMoreElements();) {
         Rectangle x = (Rectangle)e.nextElement();
         s += x.x + "," + x.y + "," + x.width + "," + x.height + " ";
      }
      return s;
   }

   static String lines(Region r, boolean down) {
      String s = "";
      Scan sc = new Scan();
      for (Enumeration e = r.getScanLineEnumerator(new ScanLineReader(), down); e.hasMoreElements();) {
         ScanLineReader l = (ScanLineReader)e.nextElement();
         s += l.getTop() + "-" + l.getBottom() + ":";
         for (int i = 0; i < l.getScanNum(); i++)
            s += l.getScan(i, sc).x1 + "-" + sc.x2 + ",";
         s += " ";
      }
      return s;
   }

   @Test public void rectanglesInEachDirection() {
      Region r = build();
      assertEquals("0,0,3,2 5,0,1,2 1,4,1,1 ", rects(r, Region.DIR_LEFT_TOP));
      // Right-to-left orders swap rectangles that share rows, and bottom-up orders put the row 4
      // rectangle first.
      assertEquals("5,0,1,2 0,0,3,2 1,4,1,1 ", rects(r, RectangleEnumerator.DIR_RIGHT_TOP));
      assertEquals("1,4,1,1 0,0,3,2 5,0,1,2 ", rects(r, RectangleEnumerator.DIR_LEFT_BOTTOM));
      assertEquals("1,4,1,1 5,0,1,2 0,0,3,2 ", rects(r, RectangleEnumerator.DIR_RIGHT_BOTTOM));
      assertEquals("", rects(new Region(), Region.DIR_LEFT_TOP));
   }

   @Test public void scanLinesBothWays() {
      assertEquals("0-2:0-3,5-6, 4-5:1-2, ", lines(build(), true));
      assertEquals("4-5:1-2, 0-2:0-3,5-6, ", lines(build(), false));
   }

   @Test public void normalizeSortsMergesAndDrops() {
      Region r = new Region();
      ScanLine a = new ScanLine(5, 6), b = new ScanLine(0), c = new ScanLine(0, 1);
      a.appendScan(6, 8);
      a.appendScan(0, 2);
      a.appendScan(3, 4);
      a.appendScan(1, 3);
      c.appendScan(2, 3);
      r.appendScanLine(a);
      r.appendScanLine(b);
      r.appendScanLine(c);
      r.normalize();
      assertEquals("0-1:2-3, 5-6:0-4,6-8, ", lines(r, true));
   }
}
