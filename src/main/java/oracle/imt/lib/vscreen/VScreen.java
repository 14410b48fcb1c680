/*
 * Keeps an off-screen RGB image that drawers paint into, and shows it on a Canvas. init, or
 * dimensionsChanged with the drawer's size, replaces the image with a white one and lets the
 * current drawer paint all of it. doUpdate hands out a Graphics on the image clipped to the
 * bounding box of the changed areas, and doneUpdate disposes it and asks for a repaint. paint
 * draws the image stretched to the viewable size in mode 1, or shifted by the scroll and top
 * offsets otherwise. doUpdate and getDimension need init to have run first.
 */
package oracle.imt.lib.vscreen;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import oracle.imt.lib.screen.IDrawer;
import oracle.imt.lib.screen.IScreen;

/**
* Virtual screen: a component that keeps a logical image and shows it scrolled
* (scroll mode 2, static) or scaled into the viewable dimensions (scroll mode 1, zoom to fit).
* <br>
* Drawers draw on the logical image through doUpdate/doneUpdate.
*/
public class VScreen extends Canvas implements IScreen {

    private BufferedImage   m_image ;
    private IDrawer         m_drawer ;
    private int             m_scrollX ;
    private int             m_scrollY ;
    private int             m_topOffset ;
    /**
     * Any value other than 1 takes the shifted, unscaled path in paint.
     */
    private int             m_scrollMode = 2 ;
    private int             m_viewWidth ;
    private int             m_viewHeight ;


    public VScreen()
    {
    }

    public void lastUserInput(IDrawer coll, int x1, int y1)
    {
    }

    public void userChangedArea(IDrawer coll, int x1, int y1, int dx, int dy)
    {
    }

    public Point transformPoint(Point p)
    {
        return new Point(transformX(p.x, m_scrollX), transformY(p.y, m_scrollY));
    }

    public int transformX(int p, int scrollx)
    {
        return p - scrollx;
    }

    public int transformY(int p, int scrolly)
    {
        // Screen y is image y moved up by the scroll and down by the top offset; with scrolly 30
        // and top offset 20, image row 0 lands at -10.
        return p - scrolly + m_topOffset;
    }

    /**
     * Makes a new white image; the current drawer draws the whole of it.
     */
    public void init(int width, int height)
    {
        m_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = m_image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        // With no drawer set, the new image stays plain white.
        if (m_drawer != null)
            m_drawer.draw(g);
        g.dispose();
        repaint();
    }

    public void dimensionsChanged(IDrawer coll)
    {
        init(coll.getWidth(), coll.getHeight());
    }

    public Graphics doUpdate(IDrawer coll, Vector area_v, int priority)
    {
        Rectangle[] rects = new Rectangle[area_v.size()];
        area_v.copyInto(rects);
        return doUpdate(coll, rects, rects.length, priority);
    }

    public Graphics doUpdate(IDrawer coll, Rectangle[] area_v, int length, int priority)
    {
        // A negative size makes union give back the other rectangle.
        Rectangle area = new Rectangle(0, 0, -1, -1);
        // Grows one bounding box over all areas; (0,0,10,10) and (20,5,5,5) give (0,0,25,10), so
        // pixels between separate areas are drawable too.
        for (int i = 0; i < length; i++)
            area = area.union(area_v[i]);
        return doUpdate(coll, area, priority);
    }

    public Graphics doUpdate(IDrawer coll, Rectangle area_v, int priority)
    {
        Graphics g = m_image.getGraphics();
        // The clip keeps the drawer's strokes inside the area; the caller must pass this Graphics
        // to doneUpdate, which disposes it and repaints.
        g.clipRect(area_v.x, area_v.y, area_v.width, area_v.height);
        return g;
    }

    public void doneUpdate(Graphics g)
    {
        g.dispose();
        repaint();
    }

    public IDrawer setDrawer(IDrawer coll)
    {
        IDrawer old = m_drawer;
        m_drawer = coll;
        return old;
    }

    public IDrawer getCurrentDrawer()
    {
        return m_drawer;
    }

    public Object getScreenLockObject()
    {
        return this;
    }

    public MediaTracker createMediaTracker()
    {
        return new MediaTracker(this);
    }

    public FontMetrics getTextAttr(Font f)
    {
        return getFontMetrics(f);
    }

    public Dimension getDimension()
    {
        return new Dimension(m_image.getWidth(), m_image.getHeight());
    }

    public void scroll(int dx, int dy)
    {
        // Offsets accumulate: scroll(5, 0) twice leaves getScrollOffset at (10, 0), and paint then
        // draws the image 10 pixels further left.
        m_scrollX += dx;
        m_scrollY += dy;
        repaint();
    }

    public Point getScrollOffset()
    {
        return new Point(m_scrollX, m_scrollY);
    }

    public void repaintAll()
    {
        repaint();
    }

    public void setTopOffset(int top)
    {
        m_topOffset = top;
        repaint();
    }

    /**
     * 1: zoom to fit, 2: static.
     */
    public void setScrollMode(int mode)
    {
        m_scrollMode = mode;
        repaint();
    }

    public void setViewableDimensions(int width, int height)
    {
        m_viewWidth = width;
        m_viewHeight = height;
        repaint();
    }

    public void close()
    {
        // After close, paint draws nothing, while doUpdate and getDimension would meet a null
        // image until init runs again.
        m_image = null;
        m_drawer = null;
    }

    /**
     * The image covers what it shows, so the background is not cleared first.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        // Painting may come before init or after close.
        if (m_image == null)
            return;
        // Zoom to fit stretches the whole image to the viewable size and ignores both offsets;
        // before setViewableDimensions that size is 0 by 0.
        if (m_scrollMode == 1)
            g.drawImage(m_image, 0, 0, m_viewWidth, m_viewHeight, this);
        else
            g.drawImage(m_image, transformX(0, m_scrollX), transformY(0, m_scrollY), this);
    }
}
