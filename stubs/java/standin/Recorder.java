package standin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.DeflaterOutputStream;

import org.tritonus.lowlevel.gsm.Encoder;

import oracle.imt.imtclient.client.roster.Roster;

/**
 * Stands in for the meeting server's recorder: writes a sample recording folder holding meeting 1,
 * about 15 seconds long. It starts in whiteboard mode, goes to screen sharing at 5 s and to
 * recording mode at 10 s. Each mode change has a roster packet and a screen record; the content
 * packets of the mode follow every half second, and a GSM tone plays throughout.
 */
public class Recorder
{
    /** Recording time of the first packet. */
    private static final long START = 1060000000000L;

    private static final int[] MODE_TIMES = {0, 5000, 10000};
    private static final int[] MODES = {3, 1, 2};
    private static final int[] MODE_TYPES = {3, 1, 17};
    private static final int[] COLOURS = {0x2060c0, 0xc04040, 0x40a040, 0xe0a020, 0x8040c0};

    private DataOutputStream m_packets;
    private PrintWriter m_screens;
    private File m_dir;
    private int m_packetId = 0;
    private Encoder m_encoder = new Encoder();
    private int m_frame = 0;

    private Recorder(File dir)
    {
        m_dir = dir;
    }

    /**
     * Writes <folder>/1/packets, <folder>/1/screens and <folder>/1/screen-<id>.
     */
    public static void write(File folder) throws IOException
    {
        File dir = new File(folder, "1");
        dir.mkdirs();
        Recorder r = new Recorder(dir);
        r.m_packets = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, "packets"))));
        r.m_screens = new PrintWriter(new FileOutputStream(new File(dir, "screens")));
        r.record();
        r.m_packets.close();
        r.m_screens.close();
    }

    public static void main(String[] args) throws IOException
    {
        write(new File(args[0]));
        System.out.println("Recorded meeting 1 in " + new File(args[0], "1"));
    }

    private void record() throws IOException
    {
        int m = -1;
        for (int t = 0; t <= 15000; t += 100)
        {
            if (m + 1 < MODES.length && t == MODE_TIMES[m + 1])
            {
                m++;
                packet(0, t, roster(MODES[m], m == 0));
                screen(m + 1, MODE_TYPES[m], t, snapshot(m));
            }
            if (t % 200 == 0 && t < 15000)
            {
                packet(9, t, voice(10));
            }
            if (t % 500 == 0 && t > MODE_TIMES[m])
            {
                packet(MODE_TYPES[m], t, content(m, (t - MODE_TIMES[m]) / 500));
            }
        }
    }

    private void packet(int type, int t, byte[] body) throws IOException
    {
        m_packetId++;
        m_packets.writeInt(20 + body.length);
        m_packets.writeInt(type);
        m_packets.writeInt(0);
        m_packets.writeLong(START + t);
        m_packets.write(body);
    }

    /**
     * A screen record taken just after the packet last written.
     */
    private void screen(int id, int type, int t, byte[] body) throws IOException
    {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(m_dir, "screen-" + id)));
        out.writeInt(12 + body.length);
        out.writeInt(type);
        out.writeInt(0);
        out.write(body);
        out.close();
        m_screens.println(id + " " + (START + t) + " " + (m_packetId + 1));
    }

    /**
     * Global property 0 is the mode; the first packet also adds the presenter's client.
     */
    private static byte[] roster(int mode, boolean addClient) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeShort(1);
        out.writeShort(0);
        Roster.writeVariant(new Integer(mode), out);
        out.writeShort(addClient ? 1 : 0);
        if (addClient)
        {
            out.writeByte(1);
            out.writeInt(1);
            out.writeShort(1);
            out.writeShort(0);
            Roster.writeVariant("Presenter", out);
            out.writeShort(0);
        }
        return bytes.toByteArray();
    }

    /**
     * Frames of a 440 Hz tone, each a sequence number and 33 bytes of GSM.
     */
    private byte[] voice(int frames) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        short[] samples = new short[160];
        byte[] gsm = new byte[33];
        for (int f = 0; f < frames; f++)
        {
            for (int i = 0; i < 160; i++)
            {
                samples[i] = (short)(8000 * Math.sin(2 * Math.PI * 440 * (m_frame * 160 + i) / 8000));
            }
            m_encoder.encode(samples, gsm);
            out.writeInt(++m_frame);
            out.write(gsm);
        }
        return bytes.toByteArray();
    }

    /**
     * The screen of mode m just after it starts: an empty whiteboard, or a whole shared screen.
     */
    private static byte[] snapshot(int m) throws IOException
    {
        if (m == 0)
        {
            return new byte[0];
        }
        int w = (m == 1) ? 640 : 800;
        int h = (m == 1) ? 480 : 600;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(bytes)));
        out.writeByte(1);
        out.writeInt(w);
        out.writeInt(h);
        out.writeByte(2);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(w);
        out.writeInt(h);
        update(out, 0, h, new int[] {0, w}, (m == 1) ? 0xd0d0d0 : 0xc0d8f0);
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Step n (from 1) of mode m: a whiteboard element, or a screen update of two blocks.
     */
    private static byte[] content(int m, int n) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (m == 0)
        {
            DataOutputStream out = new DataOutputStream(bytes);
            if (n == 1)
            {
                element(out, 3, 0x000080, 40, 60, 0, 0);
                out.writeUTF("Sample meeting");
                element(out, 2, 0x000000, 30, 20, 980, 580);
            }
            else if (n == 9)
            {
                element(out, 4, 0, 900, 480, 0, 0);
            }
            else
            {
                element(out, 1, 0xff0000, 100 * n, 500 - 40 * n, 100 * n + 100, 460 - 40 * n);
            }
            return bytes.toByteArray();
        }
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(bytes)));
        int x = 40 * n;
        update(out, 100 + 10 * n, 140 + 10 * n, new int[] {x, x + 30, x + 60, x + 90}, COLOURS[n % 5]);
        out.close();
        return bytes.toByteArray();
    }

    private static void element(DataOutputStream out, int kind, int colour, int x1, int y1, int x2, int y2)
        throws IOException
    {
        out.writeByte(kind);
        out.writeInt(colour);
        out.writeInt(x1);
        out.writeInt(y1);
        out.writeInt(x2);
        out.writeInt(y2);
    }

    /**
     * An update of one line from top to bottom with the given scans, painted in one colour.
     */
    private static void update(DataOutputStream out, int top, int bottom, int[] scans, int colour)
        throws IOException
    {
        out.writeByte(3);
        out.writeShort(1);
        out.writeInt(top);
        out.writeInt(bottom);
        out.writeShort(scans.length / 2);
        for (int i = 0; i < scans.length; i++)
        {
            out.writeInt(scans[i]);
        }
        for (int i = 0; i < scans.length; i += 2)
        {
            for (int p = (scans[i + 1] - scans[i]) * (bottom - top); p > 0; p--)
            {
                out.writeInt(colour);
            }
        }
    }
}
