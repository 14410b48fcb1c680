package oracle.imt.dscodec.cube;

import java.io.DataInputStream;
import java.io.IOException;

import oracle.imt.dscodec.renderer.screen.WhiteboardRenderer;

/**
 * Reads whiteboard elements from a packet body and hands each one to the renderer.
 * An element is a byte kind, an int colour (0xRRGGBB) and four ints x1, y1, x2, y2; a text
 * element goes on with its string as DataOutputStream.writeUTF writes it.
 */
public class WhiteboardParser
{
    /**
     * Kind byte, colour and the four coordinates.
     */
    private static final int ELEMENT_HEADER_LENGTH = 1 + 5 * 4;

    public WhiteboardParser (WhiteboardRenderer renderer)
    {
        m_renderer = renderer;
    }

    /**
     * Reads one element and returns the number of bytes it took. A kind other than line,
     * rectangle, text or stamp is an IOException.
     */
    public int receiveData (int total, DataInputStream dis)
        throws IOException
    {
        int kind = dis.readByte();
        int colour = dis.readInt();
        int x1 = dis.readInt();
        int y1 = dis.readInt();
        int x2 = dis.readInt();
        int y2 = dis.readInt();
        int length = ELEMENT_HEADER_LENGTH;
        String text = null;

        switch (kind)
        {
            case Element.LINE:
            case Element.RECTANGLE:
            case Element.STAMP:
            {
                break;
            }
            case Element.TEXT:
            {
                text = dis.readUTF();
                length += 2 + utfLength(text);
                break;
            }
            default:
            {
                throw new IOException("Unknown whiteboard element: " + kind);
            }
        }

        m_renderer.addElement(new Element(kind, colour, x1, y1, x2, y2, text));

        return (length);
    }

    /**
     * The number of bytes writeUTF gives the string, not counting its length field.
     */
    private static int utfLength (String s)
    {
        int n = 0;

        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);

            if (c >= 0x0001 && c <= 0x007F)
                n += 1;
            else if (c > 0x07FF)
                n += 3;
            else
                n += 2;
        }

        return (n);
    }

    private WhiteboardRenderer m_renderer;
}
