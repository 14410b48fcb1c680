/*
 * Feeds the screen sharing plugin packets of type 1, each a deflate-compressed run of records, and
 * reads single pixels of its VScreen. A record starts with a kind byte: 1 gives the shared
 * screen's size, 2 a view of four ints, and 3 a region of scan lines followed by its pixels. setUp
 * sets a plain green background and a console height through command 38 around init. It then runs
 * command 36 and opens the first packet stream; pixels that no update has covered show that
 * background.
 */
package oracle.imt.imtclient.client.wincollab;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import oracle.imt.lib.vscreen.VScreen;
import org.junit.Before;
import org.junit.Test;

/** Drives the screen sharing plugin the way PlaybackApplet does and reads its screen. */
public class WincollabPluginTest {
   /**
    * A 1024x768 panel with a CardLayout for the plugin's screen; outgoing packets are ignored.
    */
   static class Host extends Panel implements IClientPluginHost {
      Host() { super(new CardLayout()); setSize(1024, 768); }
      public void sendPacket(int type, int approval, byte[] data) {}
   }

   static final int BG = 0x00FF00;
   WincollabPlugin p = new WincollabPlugin("Wincollab");
   VScreen s;
   ByteArrayOutputStream bo;
   DataOutputStream o;

   @Before public void setUp() {
      BufferedImage bg = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
      Graphics g = bg.getGraphics();
      g.setColor(new Color(BG));
      g.fillRect(0, 0, 4, 4);
      Hashtable h = new Hashtable();
      h.put("BackgroundImage", bg);
      p.execCmd(38, h);
      Host host = new Host();
      p.init(host);
      h.clear();
      h.put("ConsoleHeight", 90);
      p.execCmd(38, h);
      s = (VScreen) host.getComponent(0);
      p.execCmd(36, null);
      begin();
   }

   /**
    * Each packet needs a fresh deflater, so begin runs after every send as well as in setUp.
    */
   void begin() { bo = new ByteArrayOutputStream(); o = new DataOutputStream(new DeflaterOutputStream(bo)); }

   /**
    * close finishes the deflate stream; reading bo before it would miss the compressed tail.
    */
   void send() throws IOException { o.close(); p.acceptPacket(1, bo.toByteArray()); begin(); }

   void ints(int n, int v) throws IOException { for (int i = 0; i < n; i++) o.writeInt(v); }

   void dims(int w, int h) throws IOException { o.writeByte(1); o.writeInt(w); o.writeInt(h); }

   /**
    * View record: x 0, the given y, then 64 and 64. The test expects y to become the scroll
    * offset.
    */
   void view(int y) throws IOException { o.writeByte(2); ints(1, 0); o.writeInt(y); ints(2, 64); }

   /** The pixel the screen paints at (x, y). */
   int px(int x, int y) {
      BufferedImage b = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB);
      s.paint(b.getGraphics());
      return b.getRGB(x, y) & 0xFFFFFF;
   }

   @Test public void drawsUpdatesAndResizes() throws IOException {
      assertEquals(BG, px(600, 600));
      dims(64, 32);
      view(0);
      // Lines 2-4: scans 1-3, 5-6; line 10-11: scan 0-2.
      o.writeByte(3); o.writeShort(2);
      // Each line is its top and bottom ints, top inclusive and bottom exclusive, then a short
      // count of scans, each an int pair with an exclusive end.
      o.writeInt(2); o.writeInt(4); o.writeShort(2);
      o.writeInt(1); o.writeInt(3); o.writeInt(5); o.writeInt(6);
      o.writeInt(10); o.writeInt(11); o.writeShort(1); o.writeInt(0); o.writeInt(2);
      // Pixels follow rectangle by rectangle. The 4 red fill x 1-2 of rows 2-3, the 2 blue fill x
      // 5 of rows 2-3, and the 2 yellow fill x 0-1 of row 10. Red at (2,3) and blue at (5,3) show
      // the pixels are not interleaved row by row across scans.
      ints(4, 0xFF0000);
      ints(2, 0x0000FF);
      ints(2, 0xFFFF00);
      send();
      assertEquals(new Dimension(64, 32), s.getDimension());
      assertEquals(new Dimension(1024, 655), s.getSize());
      assertEquals(0xFF0000, px(1, 2));
      assertEquals(0xFF0000, px(2, 3));
      assertEquals(0x0000FF, px(5, 3));
      assertEquals(0xFFFF00, px(1, 10));
      assertEquals(BG, px(3, 2));
      assertEquals(BG, px(63, 31));
      view(20);
      send();
      // Scrolling down 20 cuts the screen height by the same 20, from 655 to 635.
      assertEquals(new Dimension(1024, 635), s.getSize());
      assertEquals(new Point(0, 20), s.getScrollOffset());
      assertEquals(0xFF0000, px(1, 2));
   }

   @Test public void zoomsToFitWhenTooBigBothWays() throws IOException {
      dims(2048, 100);
      view(0);
      send();
      dims(2048, 1400);
      send();
      assertEquals(BG, px(600, 700));
      o.writeByte(3); o.writeShort(1);
      o.writeInt(10); o.writeInt(20); o.writeShort(1); o.writeInt(1600); o.writeInt(1700);
      // One line, 10-20, with one scan, 1600-1700, makes a 100 by 10 block, hence 1000 pixels.
      ints(1000, 0xFF0000);
      send();
      // Too big both ways, the image is scaled down: the block at x 1600 shows near x 825, and
      // (600, 700), background before, is now black.
      assertEquals(0xFF0000, px(825, 7));
      assertEquals(0, px(600, 700));
   }

   @Test public void badBodyIsZipException() {
      try {
         p.acceptPacket(1, new byte[] {1, 2, 3, 4});
         fail();
      } catch (RuntimeException e) {
         // Four bytes that are not deflate data surface as a RuntimeException whose message names
         // ZipException after some other text.
         assertTrue(e.getMessage(), e.getMessage().indexOf("ZipException") > 0);
      }
   }
}
