/*
 * Feeds the whiteboard plugin packets of type 3, each a run of element records, and checks the
 * board by painting its VScreen into an image and counting pixels of one colour. setUp gives the
 * plugin a stamp image before init and a console height after it, both through command 38, then
 * takes the screen the plugin added to the host. Elements only show after command 36.
 */
package oracle.imt.imtclient.client.whiteboard;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Hashtable;

import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import oracle.imt.lib.vscreen.VScreen;
import org.junit.Before;
import org.junit.Test;

/** Drives the whiteboard plugin the way PlaybackApplet does and reads its screen. */
public class WhiteboardPluginTest {
   /**
    * A 1024x768 panel with a CardLayout for the plugin to add its screen to; packets the plugin
    * sends are dropped.
    */
   static class Host extends Panel implements IClientPluginHost {
      Host() { super(new CardLayout()); setSize(1024, 768); }
      public void sendPacket(int type, int approval, byte[] data) {}
   }

   WhiteboardPlugin p = new WhiteboardPlugin("Whiteboard");
   VScreen s;

   @Before public void setUp() {
      BufferedImage stamp = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
      Graphics g = stamp.getGraphics();
      g.setColor(Color.magenta);
      g.fillRect(0, 0, 6, 6);
      Hashtable h = new Hashtable();
      h.put("StampImage", stamp);
      p.execCmd(38, h);
      Host host = new Host();
      p.init(host);
      h.clear();
      h.put("ConsoleHeight", 90);
      p.execCmd(38, h);
      s = (VScreen) host.getComponent(0);
   }

   /**
    * One element record of 21 bytes: the kind byte, the colour, then two points. For kind 3 the
    * caller writes the text after it in writeUTF form.
    */
   static void el(DataOutputStream o, int kind, int c, int x1, int y1, int x2, int y2) throws IOException {
      o.writeByte(kind); o.writeInt(c); o.writeInt(x1); o.writeInt(y1); o.writeInt(x2); o.writeInt(y2);
   }

   /** Board pixels in rectangle (x,y,w,h) of colour c, as the screen paints them. */
   int count(int c, int x, int y, int w, int h) {
      BufferedImage b = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB);
      s.paint(b.getGraphics());
      // Maps the board point to where the screen paints it, so scroll and top offset are taken
      // into account. The rectangle must stay inside the 1024x768 image or getRGB throws.
      Point at = s.transformPoint(new Point(x, y));
      int n = 0;
      for (int i = 0; i < w; i++)
         for (int j = 0; j < h; j++)
            if ((b.getRGB(at.x + i, at.y + j) & 0xFFFFFF) == c) n++;
      return n;
   }

   void draw() throws IOException {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(bo);
      el(o, 1, 0xFF0000, 10, 100, 60, 100);
      el(o, 2, 0x0000FF, 100, 100, 140, 130);
      // Kind 3 uses only its first point, as the text's baseline: the test finds green above y 120
      // and none below it.
      el(o, 3, 0x00FF00, 200, 120, 0, 0);
      o.writeUTF("H\u00e9H");
      el(o, 4, 0, 300, 100, 0, 0);
      p.acceptPacket(3, bo.toByteArray());
   }

   @Test public void drawsElementsAfterStartDroppingEarlierOnes() throws IOException {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      el(new DataOutputStream(bo), 1, 0, 10, 200, 60, 200);
      p.acceptPacket(3, bo.toByteArray());
      p.execCmd(36, null);
      assertEquals(new Dimension(1014, 604), s.getDimension());
      draw();
      assertEquals(50, count(0xFF0000, 10, 100, 50, 1));
      // Kind 2 draws only the outline: both sides have 31 pixels, y 100 to 130, and the inside
      // stays empty.
      assertEquals(31, count(0x0000FF, 100, 100, 1, 31));
      assertEquals(31, count(0x0000FF, 140, 100, 1, 31));
      assertEquals(0, count(0x0000FF, 101, 101, 39, 29));
      assertTrue(count(0x00FF00, 200, 105, 30, 15) > 10);
      assertEquals(0, count(0x00FF00, 200, 121, 30, 10));
      // The 6x6 stamp gives 36 magenta pixels in the 7x7 box at (300, 100).
      assertEquals(36, count(0xFF00FF, 300, 100, 7, 7));
      // The black line sent before command 36 was dropped, so row 200 stays white.
      assertEquals(50, count(0xFFFFFF, 10, 200, 50, 1));
   }

   @Test public void resetClearsOnNextStart() throws IOException {
      p.execCmd(36, null);
      draw();
      p.execCmd(37, null);
      p.execCmd(36, null);
      assertEquals(50, count(0xFF0000, 10, 100, 50, 1));
      // Command 39 leaves the drawing on screen; only the next command 36 whitens all 1014x500
      // pixels checked.
      p.execCmd(39, null);
      assertEquals(50, count(0xFF0000, 10, 100, 50, 1));
      p.execCmd(36, null);
      assertEquals(1014 * 500, count(0xFFFFFF, 0, 20, 1014, 500));
   }

   /**
    * Kind 5 is not a known element kind and must end in a RuntimeException.
    */
   @Test(expected = RuntimeException.class) public void unknownKindThrows() throws IOException {
      p.execCmd(36, null);
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      el(new DataOutputStream(bo), 5, 0, 0, 0, 0, 0);
      p.acceptPacket(3, bo.toByteArray());
   }
}
