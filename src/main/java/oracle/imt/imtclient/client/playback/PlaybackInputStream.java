package oracle.imt.imtclient.client.playback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The recording stream of a meeting. A streamer thread reads it from the playback server into a
 * buffer that this stream is read from. The stream ends when the server's answer ends, when it
 * fails (the failure is printed) or when the stream is closed.
 */
public class PlaybackInputStream extends InputStream implements Runnable {

	private static final int BUFFER_SIZE = 65536;
	
	private URL m_codeBase;
	private int m_meetingId;
	private String m_authToken;
	
	private URL m_url;
	private Thread m_thread;
	
	private byte[] m_buffer = new byte[BUFFER_SIZE];
	private int m_in = 0;		// Where the streamer writes next
	private int m_out = 0;		// Where the reader reads next
	private int m_count = 0;	// Bytes in the buffer
	private boolean m_ended = false;	// No more bytes will come
	private boolean m_closed = false;
	
	public PlaybackInputStream(URL codeBase, int mid, String token) {
		m_codeBase = codeBase;
		m_meetingId = mid;
		m_authToken = token;
	}
	
	
	/** Streams every timed packet from the start. */
	public void start() {
		startStreamer("");
	}
	
	
	/** Streams the screen record (for a positive screen ID), then the timed packets from the given one. */
	public void start(int screenId, int packetId) {
		startStreamer("&screen=" + screenId + "&packet=" + packetId);
	}
	
	
	private void startStreamer(String query) {
		try {
			m_url = new URL(m_codeBase, "stream?mid=" + m_meetingId 
				+ "&token=" + PlaybackTimeInfo.encode(m_authToken) + query);
		}
		catch (IOException e) {
			System.out.println("Invalid playback stream address: " + e);
			synchronized (this) {
				m_ended = true;
			}
			return;
		}
		m_thread = new Thread(this, "PlaybackInputStream");
		m_thread.start();
	}
	
	
	// Streamer thread
	public void run() {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) m_url.openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + m_url);
			}
			in = conn.getInputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) >= 0) {
				if (! put(chunk, n)) break;
			}
		}
		catch (IOException e) {
			if (! m_closed) {
				System.out.println("Playback stream failed: " + e);
			}
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
				}
			}
			synchronized (this) {
				m_ended = true;
				notifyAll();
			}
		}
	}
	
	
	// Adds bytes to the buffer, waiting for room. False once the stream is closed.
	private synchronized boolean put(byte[] b, int len) {
		int off = 0;
		while (len > 0 && ! m_closed) {
			if (m_count == BUFFER_SIZE) {
				try {
					wait();
				}
				catch (InterruptedException ie) {
				}
				continue;
			}
			int n = Math.min(len, Math.min(BUFFER_SIZE - m_count, BUFFER_SIZE - m_in));
			System.arraycopy(b, off, m_buffer, m_in, n);
			m_in = (m_in + n) % BUFFER_SIZE;
			m_count += n;
			off += n;
			len -= n;
			notifyAll();
		}
		return ! m_closed;
	}
	
	
	// Waits for bytes. False at the end of the stream.
	private boolean waitForData() {
		while (m_count == 0 && ! m_ended && ! m_closed) {
			try {
				wait();
			}
			catch (InterruptedException ie) {
			}
		}
		return m_count > 0 && ! m_closed;
	}
	
	
	public synchronized int read() throws IOException {
		if (! waitForData()) return -1;
		int b = m_buffer[m_out] & 0xff;
		m_out = (m_out + 1) % BUFFER_SIZE;
		m_count--;
		notifyAll();
		return b;
	}
	
	
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) return 0;
		if (! waitForData()) return -1;
		int n = Math.min(len, Math.min(m_count, BUFFER_SIZE - m_out));
		System.arraycopy(m_buffer, m_out, b, off, n);
		m_out = (m_out + n) % BUFFER_SIZE;
		m_count -= n;
		notifyAll();
		return n;
	}
	
	
	/** Ends the stream: readers see its end and the streamer thread stops. */
	public synchronized void close() throws IOException {
		m_closed = true;
		notifyAll();
	}
	
	
	/** Waits up to the given time for the streamer thread to end. */
	public void join(long millis) throws InterruptedException {
		if (m_thread != null) {
			m_thread.join(millis);
		}
	}
}
