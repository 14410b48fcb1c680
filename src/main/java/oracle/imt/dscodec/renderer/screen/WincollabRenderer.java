package oracle.imt.dscodec.renderer.screen;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import oracle.imt.lib.screen.IDrawer;
import oracle.imt.lib.screen.IScreen;
import oracle.imt.lib.vscreen.VScreen;

/**
 * Draws the shared screen on a virtual screen: a new screen image gets the background image,
 * and each update draws its pixels. It keeps the shared screen's dimensions and the shared
 * application's viewport.
 */
public class WincollabRenderer
    implements  IDrawer
{
    public WincollabRenderer (VScreen screen, Image background)
    {
        m_screen = screen;
        m_background = background;
        m_screen.setDrawer(this);
    }

    /**
     * Takes the shared screen's new size and has the screen re-sized to it.
     */
    public void setDimensions (int width, int height)
    {
        m_width = width;
        m_height = height;

        m_screen.dimensionsChanged(this);
    }

    public void setViewport (int x, int y, int width, int height)
    {
        m_viewport = new Rectangle(x, y, width, height);
    }

    /**
     * 0 until the first dimensions.
     */
    public int getDimensionsWidth ()
    {
        return (m_width);
    }

    public int getDimensionsHeight ()
    {
        return (m_height);
    }

    /**
     * null until the first viewport.
     */
    public Rectangle getViewport ()
    {
        return (m_viewport);
    }

    /**
     * Draws a rectangle of pixels (0xRRGGBB, row by row) at its place on the screen.
     */
    public void drawPixels (Rectangle rect, int [] pixels)
    {
        BufferedImage img = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, rect.width, rect.height, pixels, 0, rect.width);

        Graphics g = m_screen.doUpdate(this, rect, IScreen.NORMAL_PRIORITY);
        g.drawImage(img, rect.x, rect.y, null);
        m_screen.doneUpdate(g);
    }

    /**
     * Covers a new screen image with the background image, when there is one.
     */
    public void draw (Graphics g)
    {
        if (m_background != null)
        {
            Dimension dim = m_screen.getDimension();

            g.drawImage(m_background, 0, 0, dim.width, dim.height, null);
        }
    }

    public int getWidth ()
    {
        return (m_width);
    }

    public int getHeight ()
    {
        return (m_height);
    }

    public void close ()
    {
        m_screen = null;
        m_background = null;
    }

    private VScreen m_screen;
    private Image m_background;
    private int m_width = 0;
    private int m_height = 0;
    private Rectangle m_viewport;
}
