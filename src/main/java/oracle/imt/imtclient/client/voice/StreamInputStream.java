/*
 * Turns a stream of numbered GSM frames into playable audio bytes. A thread started by the
 * constructor calls receive_frame in a loop: it reads a four-byte sequence number and a 33-byte
 * frame, updates the timing and loss counters held in the VoicePlugin, and drops frames that
 * arrive too late. It then decodes the rest and writes them, scaled by the volume, into a
 * 16384-byte circular buffer, as 16-bit little-endian samples or as 8-bit µ-law depending on
 * VoicePlugin.m_useJavaSound. Callers of read take bytes out of that buffer; both sides share it
 * under this object's monitor and wake each other with notifyAll, guided by the m_wait_run and
 * m_wait_read flags.
 */
package oracle.imt.imtclient.client.voice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

public class StreamInputStream extends InputStream
  implements Runnable
{
  private final int[] exp_lut = {
    0, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3,
    4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
    5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
    5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
    6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
    6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
    6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
    6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
    7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7
  };
  private Thread m_thread;
  private DataInputStream m_stream;
  private GSMDecoder m_decoder;
  private boolean m_wait_run;
  private boolean m_wait_read;
  private double m_volume;
  /**
   * Circular buffer: the writer advances m_in and the reader advances m_out, equal indices mean
   * empty, and one byte is always left free so that a full buffer never looks empty.
   */
  private byte[] m_buffer;
  private int m_in;
  private int m_out;
  /**
   * Bytes that must be buffered before read returns: 400 at start and whenever available finds the
   * buffer empty, and 0 once read has passed that threshold, so a cushion is rebuilt after each
   * underrun.
   */
  private int m_initial_size;
  private boolean m_isStreamClosed;
  int m_currentSequenceNumber;
  private VoicePlugin m_vp;

  public StreamInputStream(DataInputStream in, VoicePlugin vp)
  {
    this.m_decoder = new GSMDecoder();

    this.m_wait_run = false;
    this.m_wait_read = false;

    this.m_volume = 1.0D;

    this.m_buffer = new byte[16384];

    this.m_initial_size = 400;
    this.m_isStreamClosed = false;

    this.m_stream = in;
    this.m_thread = new Thread(this, "StreamInputStream");

    this.m_vp = vp;
    this.m_thread.start();
    if (this.m_vp.m_debug)
      System.out.println("Voice Plugin -> StreamInputStream 3/24/04:0");
  }

  /**
   * Must be called while holding this object's monitor; an interrupt is only printed, and each
   * caller loops to recheck its own condition.
   */
  private void mywait()
  {
    try {
      wait();
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Values outside the range from 0 up to, but not including, 4 are ignored, and the previous
   * volume is kept.
   */
  protected void setVolume(double volume) {
    if ((volume >= 0.0D) && (volume < 4.0D))
      this.m_volume = volume;
  }

  /**
   * Resets the offset so the frame just received counts as on time: with start 1000, first
   * sequence 10, current 60 and now 4500, the offset becomes 4500 - 1000 - 50*20 = 2500, and that
   * frame's delay becomes 0.
   */
  protected void catchUp()
  {
    long real_time = System.currentTimeMillis();
    this.m_vp.m_timeOffset = (real_time - this.m_vp.m_startTime - (this.m_currentSequenceNumber - this.m_vp.m_firstSequenceNumber) * 20);
  }

  /**
   * Scales by the volume and clamps to 16 bits, then packs a sign bit, an exponent from exp_lut
   * placed in bits 4 to 6, and four mantissa bits taken just above the exponent's shift, before
   * inverting the whole byte.
   */
  public byte linear_to_ulaw(int sample)
  {
    sample = Math.max(-32768, Math.min(32767, (int)Math.round(sample * this.m_volume)));

    int uBIAS = 132;
    int uCLIP = 32635;

    int sign = sample >> 8 & 0x80;

    if (sign != 0)
      sample = -sample;
    // Clipping before adding the bias keeps the sum at or below 32767, so shifting right by 7
    // gives an index no higher than 255.
    if (sample > uCLIP) {
      sample = uCLIP;
    }

    sample += uBIAS;
    int exponent = this.exp_lut[sample >> 7 & 0xFF];
    int mantissa = sample >> exponent + 3 & 0xF;

    byte ulawbyte = (byte)(sign | exponent << 4 | mantissa);

    // Inverts every bit of the encoded byte.
    ulawbyte = (byte)~ulawbyte;

    return ulawbyte;
  }

  /**
   * Returns -1 when the stream ends or fails, which stops run; every other case, including a late
   * or undecodable frame, returns 0 so that the loop goes on.
   */
  private int receive_frame()
  {
    byte[] input = new byte[33];

    if ((this.m_vp.m_pktsReceived % this.m_vp.m_logFrequency == 0) && (this.m_vp.m_pktsReceived != 0)) {
      this.m_vp.logStatus();
    }
    try {
      this.m_currentSequenceNumber = this.m_stream.readInt();
      // A single read may return fewer bytes than asked for, so this loops until all 33 bytes are
      // in.
      for (int i = 0; i != input.length; ) {
        int n = this.m_stream.read(input, i, input.length - i);
        if (n <= 0) {
          return -1;
        }
        i += n;
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return -1;
    }

    long real_time = System.currentTimeMillis();

    // The first frame fixes the time base; later gaps are counted as lost, so last 5 and current 9
    // adds 3.
    if (this.m_vp.m_pktsReceived == 0) {
      this.m_vp.m_startTime = real_time;
      this.m_vp.m_timeOffset = 0L;
      this.m_vp.m_firstSequenceNumber = this.m_currentSequenceNumber;
    }
    else if (this.m_currentSequenceNumber - this.m_vp.m_lastSequenceNumber > 1) {
      this.m_vp.m_pktsNotReceived += this.m_currentSequenceNumber - this.m_vp.m_lastSequenceNumber - 1;
    }

    this.m_vp.m_lastSequenceNumber = this.m_currentSequenceNumber;
    this.m_vp.m_pktsReceived += 1;

    // Each sequence step stands for 20 ms: with start 1000, offset 0, first 10 and current 60, the
    // frame is due at 2000, and arriving at 4500 gives a delay of 2500.
    long packet_time = this.m_vp.m_startTime + this.m_vp.m_timeOffset + (this.m_vp.m_lastSequenceNumber - this.m_vp.m_firstSequenceNumber) * 20;

    this.m_vp.m_currentDelay = (real_time - packet_time);

    // Frames more than 2000 ms late are dropped unless the plugin allows late frames; a dropped
    // frame takes no buffer space.
    if (this.m_vp.getDelayedFramesPlayable() || this.m_vp.m_currentDelay <= 2000L) {
      this.m_vp.m_pktsPlayed += 1;
    } else {
      this.m_vp.m_pktsSkippedClient += 1;
      return 0;
    }
    int[] output;
    try
    {
      output = this.m_decoder.decode(input);
    } catch (InvalidGSMFrameException e) {
      System.out.println("invalid GSM frame received");
      return 0;
    }

    synchronized (this) {
      // Waits for room for the whole frame; read wakes it when it has taken bytes.
      while (buffer_space_available() < output.length * (VoicePlugin.m_useJavaSound ? 2 : 1)) {
        this.m_wait_run = true;
        mywait();
        this.m_wait_run = false;
      }
      // The JavaSound path writes two bytes per sample, low byte first; since the buffer length is
      // even and m_in moves in steps of two here, the wrap check after both writes never lets it
      // pass the end.
      for (int i = 0; i < output.length; i++)
      {
        if (VoicePlugin.m_useJavaSound) {
          output[i] = Math.max(-32768, Math.min(32767, (int)Math.round(output[i] * this.m_volume)));
          this.m_buffer[this.m_in++] = (byte)(output[i] & 0xFFFF);
          this.m_buffer[this.m_in++] = (byte)(output[i] >> 8 & 0xFFFF);
        }
        else
        {
          this.m_buffer[this.m_in++] = linear_to_ulaw(output[i]);
        }
        if (this.m_in >= this.m_buffer.length) this.m_in = 0;
      }
    }
    return 0;
  }

  /**
   * Ends after a receive failure, first waking any blocked reader, or when close sets the closed
   * flag; after each frame it wakes the reader only if one is waiting.
   */
  public void run() {
    while (!this.m_isStreamClosed) {
      if (receive_frame() < 0) {
        synchronized (this) {
          notifyAll();
          return;
        }

      }

      synchronized (this) {
        if (this.m_wait_read) {
          notifyAll();
        }
      }
    }
  }

  public synchronized int read(byte[] b, int off, int len) throws IOException
  {
    if (this.m_isStreamClosed) {
      return -1;
    }
    // Waits until the threshold is met; if the receiving thread has died with too little data it
    // throws rather than waiting forever, and a close during the wait returns -1.
    while (available() < this.m_initial_size) {
      if (!this.m_thread.isAlive()) {
        throw new IOException("audio stream already closed");
      }

      this.m_wait_read = true;
      mywait();
      this.m_wait_read = false;

      if (this.m_isStreamClosed) {
        return -1;
      }
    }

    // After the first fill, read returns whatever is buffered, up to len, without waiting again
    // until available finds the buffer empty.
    this.m_initial_size = 0;

    int rlen = 0;
    while ((this.m_in != this.m_out) && (len-- > 0)) {
      b[off + rlen] = this.m_buffer[this.m_out++];
      rlen++;
      if (this.m_out >= this.m_buffer.length) this.m_out = 0;
    }
    // Bytes were just freed, so a receiving thread waiting for space can go on.
    if (this.m_wait_run) {
      notifyAll();
    }

    return rlen;
  }

  public synchronized int available() throws IOException
  {
    // Finding the buffer empty also brings back the 400-byte threshold for the next read.
    if (this.m_in == this.m_out) {
      this.m_initial_size = 400;
      return 0;
    }
    if (this.m_in > this.m_out) {
      return this.m_in - this.m_out;
    }
    return this.m_in + this.m_buffer.length - this.m_out;
  }

  private synchronized int buffer_space_available()
  {
    int n;
    try
    {
      // One byte is held back so m_in never catches up with m_out; with 100 bytes buffered there
      // is room for 16283.
      n = this.m_buffer.length - available() - 1;
    } catch (IOException ex) {
      ex.printStackTrace();
      n = 0;
    }

    return n;
  }

  /**
   * Stops the thread and closes the source before notifyAll, so a reader woken here sees the
   * closed flag and returns -1.
   */
  public void close() throws IOException {
    if (!this.m_isStreamClosed) {
      this.m_isStreamClosed = true;
      try
      {
        if (this.m_thread != null) {
          this.m_thread.stop(); this.m_thread = null;
        }
        if (this.m_stream != null) {
          this.m_stream.close(); this.m_stream = null;
        }

      }
      finally
      {
        synchronized (this) {
          notifyAll();
        }
      }
    }
  }

  public int read() throws IOException {
    byte[] b = new byte[1];
    // A result of zero or less becomes -1, and the byte is masked to the range 0 to 255.
    return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xFF;
  }

  public int read(byte[] b)
    throws IOException
  {
    return read(b, 0, b.length);
  }

  public long skip(long n) throws IOException {
    throw new IOException("unsupported operation");
  }

  /**
   * mark and reset do nothing and markSupported reports false, so callers cannot rewind this
   * stream.
   */
  public void mark(int readlimit)
  {
  }

  public void reset()
  {
  }

  public boolean markSupported()
  {
    return false;
  }
}
