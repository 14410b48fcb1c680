/*
 * Paints a VScreen onto a 100x100 image and reads pixels to check where updates land. Each update
 * fills all of the Graphics that doUpdate returns with red and then calls doneUpdate. Only the
 * update's area takes the red; the rest of the board stays white and anything outside the screen
 * stays black.
 */
package oracle.imt.lib.vscreen;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import oracle.imt.lib.screen.IDrawer;
import oracle.imt.lib.screen.IScreen;
import org.junit.Test;

public class VScreenTest {
    static final int RED = 0xff0000, WHITE = 0xffffff, BLACK = 0;
    VScreen s = new VScreen();

    /** Paints the screen on a black 100x100 image and reads one pixel. */
    int px(int x, int y) {
        // A new TYPE_INT_RGB image starts black, so black means the screen painted nothing there.
        BufferedImage out = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        s.paint(out.getGraphics());
        return out.getRGB(x, y) & 0xffffff;
    }

    void fillRed(Graphics g) {
        g.setColor(Color.red);
        g.fillRect(0, 0, 100, 100);
        s.doneUpdate(g);
    }

    @Test public void updateShowsWhereScrollAndTopOffsetPutIt() {
        s.init(100, 80);
        fillRed(s.doUpdate(null, new Rectangle(10, 10, 5, 5), IScreen.NORMAL_PRIORITY));
        s.scroll(5, 6);
        s.scroll(-2, -2);
        s.setTopOffset(20);
        assertEquals(new Point(3, 4), s.getScrollOffset());
        // The scrolls add up to (3, 4) and the top offset shifts everything down 20. Board (10,10)
        // goes to (10-3, 10-4+20) = (7, 26), so the 5x5 update covers x 7-11 and y 26-30.
        assertEquals(new Point(7, 26), s.transformPoint(new Point(10, 10)));
        assertEquals(RED, px(7, 26));
        assertEquals(RED, px(11, 30));
        assertEquals(WHITE, px(12, 31));
        assertEquals(WHITE, px(6, 25));
        // Nothing is painted above the top offset.
        assertEquals(BLACK, px(50, 10));
    }

    @Test public void vectorAndArrayUpdatesClipToTheUnion() {
        s.init(50, 50);
        Vector v = new Vector();
        v.addElement(new Rectangle(0, 0, 2, 2));
        v.addElement(new Rectangle(8, 8, 2, 2));
        // The clip is the bounding box of both rectangles, (0,0) to (10,10), so (5,5) turns red
        // though neither rectangle holds it.
        fillRed(s.doUpdate(null, v, IScreen.LOW_PRIORITY));
        Rectangle[] a = { new Rectangle(30, 30, 1, 1), new Rectangle(34, 30, 1, 1), null };
        // Only the first 2 entries count, so the null third is never read; their union covers x
        // 30-34 of row 30.
        fillRed(s.doUpdate(null, a, 2, IScreen.LOW_PRIORITY));
        assertEquals(RED, px(5, 5));
        assertEquals(WHITE, px(10, 10));
        assertEquals(RED, px(32, 30));
        assertEquals(WHITE, px(32, 31));
    }

    @Test public void zoomToFitScalesTheWholeImage() {
        s.init(100, 100);
        fillRed(s.doUpdate(null, new Rectangle(0, 0, 50, 100), IScreen.NORMAL_PRIORITY));
        s.scroll(30, 30);
        s.setScrollMode(1);
        s.setViewableDimensions(50, 50);
        // Scroll mode 1 with a 50x50 view scales the 100x100 board by half and ignores the scroll,
        // so the red left half lands on x 0-24.
        assertEquals(RED, px(20, 45));
        assertEquals(WHITE, px(30, 45));
        assertEquals(BLACK, px(60, 10));
    }

    @Test public void initAndDimensionsChangedLetTheDrawerDraw() {
        IDrawer d = new IDrawer() {
            public void draw(Graphics g) { g.setColor(Color.red); g.fillRect(0, 0, 5, 5); }
            public int getWidth() { return 30; }
            public int getHeight() { return 20; }
        };
        // setDrawer returns the drawer it replaces, and there is none yet.
        assertEquals(null, s.setDrawer(d));
        s.init(10, 10);
        // init already drew the drawer's 5x5 red square.
        assertEquals(RED, px(4, 4));
        assertEquals(WHITE, px(5, 5));
        fillRed(s.doUpdate(d, new Rectangle(6, 6, 1, 1), IScreen.NORMAL_PRIORITY));
        // dimensionsChanged takes the drawer's 30x20 size and redraws through it, so the red
        // square stays and the earlier (6,6) update is gone.
        s.dimensionsChanged(d);
        assertEquals(new Dimension(30, 20), s.getDimension());
        assertEquals(RED, px(4, 4));
        assertEquals(WHITE, px(6, 6));
        assertEquals(WHITE, px(29, 19));
        assertEquals(BLACK, px(30, 19));
    }
}
