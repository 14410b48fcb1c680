/*
 * Reads one screen packet: it takes a body of the given length, inflates it whole with zlib, then
 * runs the commands in it until the inflated bytes run out. Each command is one byte followed by
 * its ints: 1 has width and height, 2 has x, y, width and height, and 3 is an update. An update
 * carries a region as scan lines, followed by the pixels of each of that region's rectangles.
 * Every result goes to the renderer given at construction.
 */
package oracle.imt.dscodec.cube;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

import oracle.imt.dscodec.renderer.screen.WincollabRenderer;
import oracle.imt.lib.region.Region;
import oracle.imt.lib.region.RegionNormalBuilder;
import oracle.imt.lib.stream.DataInStream;

/**
 * Reads the shared screen's packets: each body is one zlib stream that inflates to commands
 * (dimensions, viewport, update) back to back, which it hands to the renderer.
 */
public class CubeParser
{
    private static final int CMD_DIMENSIONS = 1;
    private static final int CMD_VIEWPORT   = 2;
    private static final int CMD_UPDATE     = 3;

    public CubeParser (WincollabRenderer renderer)
    {
        m_renderer = renderer;
    }

    /**
     * Reads a body of total bytes, inflates it and carries out its commands. A body that does
     * not inflate is a ZipException.
     */
    public int receiveData (int total, DataInStream dis)
        throws IOException
    {
        byte [] body = new byte[total];
        dis.readFully(body);

        DataInputStream cmds = new DataInputStream(new ByteArrayInputStream(inflate(body)));
        int cmd;

        // A read of -1 only happens at the end of the inflated bytes. A command cut short there
        // makes readInt throw EOFException.
        while ((cmd = cmds.read()) != -1)
        {
            switch (cmd)
            {
                case CMD_DIMENSIONS:
                {
                    int width = cmds.readInt();
                    int height = cmds.readInt();

                    m_renderer.setDimensions(width, height);
                    break;
                }
                case CMD_VIEWPORT:
                {
                    int x = cmds.readInt();
                    int y = cmds.readInt();
                    int width = cmds.readInt();
                    int height = cmds.readInt();

                    m_renderer.setViewport(x, y, width, height);
                    break;
                }
                case CMD_UPDATE:
                {
                    readUpdate(cmds);
                    break;
                }
                default:
                {
                    throw new IOException("Unknown screen command: " + cmd);
                }
            }
        }

        // The count is the body length read from dis, whatever size the body inflates to.
        return (total);
    }

    private static byte [] inflate (byte [] body)
        throws IOException
    {
        Inflater inflater = new Inflater();
        // The starting size is only a guess: a 1000-byte body starts at 4000 bytes, and the stream
        // grows past that as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.length * 4);
        byte [] buf = new byte[8192];

        inflater.setInput(body);

        try
        {
            while (inflater.finished() == false)
            {
                int n = inflater.inflate(buf);

                // A zero count together with needsInput means the body ended before the zlib
                // stream did, and an empty body fails the same way. needsDictionary means a preset
                // dictionary that this method never sets. Without this check, either case would
                // loop forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    throw new ZipException("Unexpected end of ZLIB input stream");

                out.write(buf, 0, n);
            }
        }
        catch (DataFormatException e)
        {
            throw new ZipException("Body does not inflate: " + e.getMessage());
        }
        finally
        {
            // end frees the inflater's native memory, so it runs in finally whether inflating
            // succeeds or throws.
            inflater.end();
        }

        return (out.toByteArray());
    }

    /**
     * Builds the update's region, then draws the pixels of each of its rectangles, left to right
     * and top to bottom.
     */
    private void readUpdate (DataInputStream cmds)
        throws IOException
    {
        RegionNormalBuilder builder = new RegionNormalBuilder();
        // The line count is unsigned, so it runs from 0 to 65535. A count of 0 builds an empty
        // region, and no pixels follow it.
        int lines = cmds.readUnsignedShort();

        for (int i = 0; i < lines; i++)
        {
            int top = cmds.readInt();
            int bottom = cmds.readInt();
            int scans = cmds.readUnsignedShort();

            // Each scan line covers the rows from top to bottom. The scans added after it give
            // that line's x ranges.
            builder.newScanLine(top, bottom);

            for (int j = 0; j < scans; j++)
            {
                int x1 = cmds.readInt();
                int x2 = cmds.readInt();

                builder.addScan(x1, x2);
            }
        }

        Region region = (Region)builder.generateRegion();
        Enumeration e = region.getRectangleEnumerator(new Rectangle(), Region.DIR_LEFT_TOP);

        while (e.hasMoreElements())
        {
            // The enumerator hands out the same Rectangle every time.
            Rectangle rect = new Rectangle((Rectangle)e.nextElement());
            // Pixels are read row by row, with one int per pixel. A 4 by 3 rectangle takes 12
            // ints, which is 48 bytes. The sender has to send rectangles in the same left-top
            // order this enumerator uses.
            int [] pixels = new int[rect.width * rect.height];

            for (int k = 0; k < pixels.length; k++)
                pixels[k] = cmds.readInt();

            m_renderer.drawPixels(rect, pixels);
        }
    }

    private WincollabRenderer m_renderer;
}
