package oracle.imt.dscodec.cube;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * One whiteboard element: a line, a rectangle outline, a text or a stamp, in one colour.
 * It draws itself on a Graphics in board coordinates.
 */
public class Element
{
    public static final int LINE        =   1;
    public static final int RECTANGLE   =   2;
    public static final int TEXT        =   3;
    public static final int STAMP       =   4;

    /**
     * The image every stamp draws; null draws nothing.
     */
    private static Image s_stampImage;

    /**
     * The text is used only by a TEXT element.
     */
    public Element (int kind, int colour, int x1, int y1, int x2, int y2, String text)
    {
        m_kind = kind;
        m_colour = new Color(colour);
        m_x1 = x1;
        m_y1 = y1;
        m_x2 = x2;
        m_y2 = y2;
        m_text = text;
    }

    public static void setStampImage (Image imgStamp)
    {
        s_stampImage = imgStamp;
    }

    /**
     * A line joins the two points, a rectangle has them as corners, a text has its baseline
     * starting at the first one and a stamp has its top-left corner there.
     */
    public void draw (Graphics g)
    {
        g.setColor(m_colour);

        switch (m_kind)
        {
            case LINE:
            {
                g.drawLine(m_x1, m_y1, m_x2, m_y2);
                break;
            }
            case RECTANGLE:
            {
                g.drawRect(Math.min(m_x1, m_x2), Math.min(m_y1, m_y2),
                           Math.abs(m_x2 - m_x1), Math.abs(m_y2 - m_y1));
                break;
            }
            case TEXT:
            {
                g.drawString(m_text, m_x1, m_y1);
                break;
            }
            case STAMP:
            {
                Image img = s_stampImage;

                if (img != null)
                    g.drawImage(img, m_x1, m_y1, null);
                break;
            }
        }
    }

    private int m_kind;
    private Color m_colour;
    private int m_x1;
    private int m_y1;
    private int m_x2;
    private int m_y2;
    private String m_text;
}
