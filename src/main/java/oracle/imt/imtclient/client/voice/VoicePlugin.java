package oracle.imt.imtclient.client.voice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import oracle.imt.imtclient.client.plugin.IClientPlugin;
import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import oracle.imt.imtclient.client.plugin.IRoster;
import oracle.imt.imtclient.client.plugin.IRosterDelta;

/**
 * The voice plugin. It hands the voice packets to a StreamInputStream, which decodes their GSM
 * frames, and its own thread plays what that stream gives on the audio line. It holds the timing
 * and the frame counters of the current stream, which the stream keeps up to date.
 */
public class VoicePlugin
    implements  IClientPlugin,
                Runnable
{
    /** The stream gives 16-bit signed little-endian PCM, 8 kHz mono, for a javax.sound line. */
    static boolean m_useJavaSound = true;

    boolean m_debug = false;
    // frames between two status lines (10 s of voice)
    int m_logFrequency = 500;

    // timing of the current stream; its first frame sets them
    long m_startTime;
    long m_timeOffset;
    int m_firstSequenceNumber;
    int m_lastSequenceNumber;
    long m_currentDelay;

    // frame counters of the current stream
    int m_pktsReceived;
    int m_pktsNotReceived;
    int m_pktsPlayed;
    int m_pktsSkippedClient;

    private boolean m_delayedFramesPlayable = false;
    private boolean m_muted = false;
    private boolean m_voiceOn = true;
    private double m_volume = 1.0D;
    private boolean m_closed = false;

    private PipedOutputStream m_out;
    private StreamInputStream m_stream;
    private SourceDataLine m_line;

    /**
     * Opens the audio line and starts the stream and the thread that plays it. Without a line
     * the plugin says so here, once, and the frames are still decoded but dropped.
     */
    public void init(IClientPluginHost host)
    {
        AudioFormat format = new AudioFormat(8000.0F, 16, 1, true, false);
        try {
            m_line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
            m_line.open(format);
            m_line.start();
        }
        catch (Exception e) {
            System.out.println("VoicePlugin: no audio line, voice is decoded but not heard: " + e);
            m_line = null;
        }
        newStream();
        new Thread(this, "VoicePlugin").start();
    }

    /**
     * 28 mute on or off (a Boolean or "true"/"false"), 29 voice on, 30 voice off, 33 catch up,
     * 34 volume (a Number or a String), 38 properties, 39 reset. Others are ignored.
     */
    public void execCmd(int cmd, Object cmdObj)
    {
        if (m_debug)
            System.out.println("VoicePlugin.execCmd(" + cmd + ", " + cmdObj + ")");
        switch (cmd) {
            case 28:
                m_muted = Boolean.valueOf(String.valueOf(cmdObj)).booleanValue();
                break;
            case 29:
                m_voiceOn = true;
                break;
            case 30:
                m_voiceOn = false;
                break;
            case 33:
                // cmdObj holds the lag in ms; the stream takes its current frame as on time
                m_stream.catchUp();
                break;
            case 34:
                m_volume = Double.valueOf(String.valueOf(cmdObj)).doubleValue();
                m_stream.setVolume(m_volume);
                break;
            case 38:
                Object value = ((Hashtable) cmdObj).get("DelayedFramesPlayable");
                if (value != null)
                    setDelayedFramesPlayable(((Boolean) value).booleanValue());
                break;
            case 39:
                newStream();
                break;
        }
    }

    /**
     * The body holds voice frames back to back (a sequence number and a GSM frame each).
     */
    public void acceptPacket(int packetType, byte[] data)
    {
        PipedOutputStream out = m_out;
        try {
            out.write(data);
            out.flush();
        }
        catch (IOException e) {
            System.out.println("VoicePlugin: couldn't accept packet: " + e);
        }
    }

    public void onRosterUpdate(IRoster roster, IRosterDelta delta)
    {
    }

    /**
     * Voice has no window.
     */
    public void setWindow(Object window)
    {
    }

    public void close()
    {
        synchronized (this) {
            m_closed = true;
            notifyAll();
        }
        closeStream();
        if (m_line != null)
            m_line.close();
    }

    public boolean getDelayedFramesPlayable()
    {
        return m_delayedFramesPlayable;
    }

    /**
     * When on, frames more than 2 s late are still played.
     */
    public void setDelayedFramesPlayable(boolean playable)
    {
        m_delayedFramesPlayable = playable;
    }

    public void logStatus()
    {
        System.out.println("Voice: received " + m_pktsReceived + ", not received " + m_pktsNotReceived
            + ", played " + m_pktsPlayed + ", skipped " + m_pktsSkippedClient
            + ", delay " + m_currentDelay + " ms");
    }

    /**
     * Plays each stream until it ends, then waits for the next one. Voice off drops what the
     * stream gives; mute plays silence in its place.
     */
    public void run()
    {
        byte[] buffer = new byte[3200];
        StreamInputStream stream = null;
        while (true) {
            synchronized (this) {
                while (!m_closed && m_stream == stream) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
                if (m_closed)
                    return;
                stream = m_stream;
            }
            try {
                int n;
                while ((n = stream.read(buffer)) >= 0) {
                    if (m_line == null || !m_voiceOn)
                        continue;
                    if (m_muted) {
                        for (int i = 0; i < n; i++)
                            buffer[i] = 0;
                    }
                    m_line.write(buffer, 0, n);
                }
            }
            catch (IOException e) {
                System.out.println("VoicePlugin: " + e);
            }
        }
    }

    /**
     * Replaces the stream by a fresh one, with the counters from zero; its first frame sets the
     * timing anew.
     */
    private synchronized void newStream()
    {
        closeStream();
        m_pktsReceived = 0;
        m_pktsNotReceived = 0;
        m_pktsPlayed = 0;
        m_pktsSkippedClient = 0;
        m_currentDelay = 0L;
        try {
            m_out = new PipedOutputStream();
            m_stream = new StreamInputStream(new DataInputStream(new PipedInputStream(m_out)), this);
            m_stream.setVolume(m_volume);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        notifyAll();
    }

    private void closeStream()
    {
        if (m_stream != null) {
            try {
                m_stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
