package oracle.imt.imtclient.client.voice;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Hashtable;

import org.junit.*;
import org.tritonus.lowlevel.gsm.Encoder;

/**
 * Voice playback: frames of a 500 Hz tone go in through acceptPacket; what the plugin plays
 * lands in the file the ALSA stand-in (stubs/asoundrc) writes.
 */
public class VoicePluginTest {
    PrintStream m_stdout = System.out;
    ByteArrayOutputStream m_log = new ByteArrayOutputStream();
    Encoder m_enc = new Encoder();
    int m_t;
    VoicePlugin p = new VoicePlugin();

    @Before public void setUp() {
        System.setOut(new PrintStream(m_log, true));
        p.init(null);
    }

    @After public void tearDown() {
        p.close();
        System.setOut(m_stdout);
    }

    /** n tone frames numbered from seq on */
    byte[] frames(int seq, int n) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        short[] s = new short[160];
        byte[] f = new byte[33];
        for (int k = 0; k < n; k++) {
            for (int i = 0; i < 160; i++)
                s[i] = (short) (8000 * Math.sin(m_t++ * Math.PI / 8));
            m_enc.encode(s, f);
            d.writeInt(seq + k);
            d.write(f);
        }
        return b.toByteArray();
    }

    /** gives the frames to the plugin and waits until the stream has taken them */
    void feed(byte[] body) throws Exception {
        int n = p.m_pktsPlayed + p.m_pktsSkippedClient + body.length / 37;
        p.acceptPacket(9, body);
        for (int i = 0; i < 300 && p.m_pktsPlayed + p.m_pktsSkippedClient < n; i++)
            Thread.sleep(10);
        Thread.sleep(100);
    }

    void props(boolean delayed) {
        Hashtable h = new Hashtable();
        h.put("DelayedFramesPlayable", Boolean.valueOf(delayed));
        p.execCmd(38, h);
    }

    @Test public void playsToneAtVolumeMutedAndOff() throws Exception {
        Object[][] steps = {
            { new Integer(34), "0.5" },
            { new Integer(28), Boolean.TRUE },
            { new Integer(28), "false", new Integer(34), new Integer(1) },
            { new Integer(30), null, new Integer(34), new Double(1.5) },
            { new Integer(29), null, new Integer(34), new Float(2) } };
        for (int k = 0; k < steps.length; k++) {
            for (int c = 0; c < steps[k].length; c += 2)
                p.execCmd(((Integer) steps[k][c]).intValue(), steps[k][c + 1]);
            feed(frames(25 * k, 25));
        }
        p.close();
        String name = System.getenv("VOICE_OUT");
        File file = new File(name == null ? "/tmp/voice.raw" : name);
        byte[] raw = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(raw);
        in.close();
        // each played frame by its loudness, in steps of half the decoded tone's at volume 1
        StringBuffer played = new StringBuffer();
        for (int j = 0; j + 320 <= raw.length; j += 320) {
            double e = 0;
            for (int i = j; i < j + 320; i += 2) {
                int v = (raw[i] & 0xFF) | (raw[i + 1] << 8);
                e += v * v;
            }
            played.append(Math.round(Math.sqrt(e / 160) / 2530));
        }
        // the stream holds a lone last frame back until the next step's come
        assertTrue(played.toString(), played.toString().matches("1{20,}0{20,}1?2{20,}3?4{20,}"));
    }

    @Test public void lateFramesCatchUpAndGaps() throws Exception {
        feed(frames(10, 1));
        Thread.sleep(2200);
        feed(frames(11, 1));
        props(true);
        feed(frames(12, 1));
        props(false);
        p.execCmd(33, new Long(2200));
        feed(frames(13, 1));
        feed(frames(16, 1));
        p.logStatus();
        assertTrue(m_log.toString(), m_log.toString().indexOf(
            "received 5, not received 2, played 4, skipped 1") >= 0);
        assertTrue(Math.abs(p.m_currentDelay) < 500);
    }

    @Test public void fullBufferHoldsTheDecoderBack() throws Exception {
        // 60 frames are 19200 bytes, more than the stream's buffer holds
        StreamInputStream s = new StreamInputStream(new DataInputStream(new ByteArrayInputStream(frames(0, 60))), p);
        Thread.sleep(500);
        // read a frame's worth at a time, slower than the decoder refills, up to all 60 frames
        int total = 0;
        for (int n; total < 60 * 320 && (n = s.read(new byte[320])) >= 0; Thread.sleep(2))
            total += n;
        assertEquals(60 * 320, total);
    }

    @Test public void resetAnchorsAndInvalidFrameIsSkipped() throws Exception {
        feed(frames(1000, 2));
        p.execCmd(39, null);
        byte[] body = frames(10, 3);
        body[37 + 4] = 0;
        feed(body);
        p.logStatus();
        assertTrue(m_log.toString().indexOf("invalid GSM frame received") >= 0);
        assertTrue(m_log.toString().indexOf("received 3, not received 0, played 3, skipped 0") >= 0);
        assertEquals(10, p.m_firstSequenceNumber);
    }
}
