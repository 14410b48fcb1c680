package oracle.imt.dscodec.renderer.screen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import oracle.imt.dscodec.cube.Element;
import oracle.imt.lib.screen.IDrawer;
import oracle.imt.lib.screen.IScreen;
import oracle.imt.lib.vscreen.VScreen;

/**
 * Draws the whiteboard on a virtual screen. It keeps every element received, so that a new
 * screen image gets them all again, and draws each new element as it comes.
 */
public class WhiteboardRenderer
    implements  IDrawer
{
    public WhiteboardRenderer (VScreen screen)
    {
        m_screen = screen;
        m_screen.setDrawer(this);
    }

    /**
     * Makes the screen a new image of this size, with the kept elements drawn on it.
     */
    public void setDimensions (int width, int height)
    {
        m_width = width;
        m_height = height;

        m_screen.dimensionsChanged(this);
    }

    /**
     * Keeps the element and draws it on the screen.
     */
    public void addElement (Element e)
    {
        m_elements.addElement(e);

        Graphics g = m_screen.doUpdate(this, new Rectangle(0, 0, m_width, m_height),
                                       IScreen.NORMAL_PRIORITY);
        e.draw(g);
        m_screen.doneUpdate(g);
    }

    /**
     * Drops every element and whitens the board.
     */
    public void clearAll ()
    {
        m_elements.removeAllElements();

        Graphics g = m_screen.doUpdate(this, new Rectangle(0, 0, m_width, m_height),
                                       IScreen.NORMAL_PRIORITY);
        g.setColor(Color.white);
        g.fillRect(0, 0, m_width, m_height);
        m_screen.doneUpdate(g);
    }

    /**
     * Draws the kept elements in the order they came.
     */
    public void draw (Graphics g)
    {
        for (int i = 0; i < m_elements.size(); i++)
            ((Element)m_elements.elementAt(i)).draw(g);
    }

    public int getWidth ()
    {
        return (m_width);
    }

    public int getHeight ()
    {
        return (m_height);
    }

    private VScreen m_screen;
    private int m_width = 0;
    private int m_height = 0;
    private Vector m_elements = new Vector ();
}
