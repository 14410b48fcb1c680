package oracle.imt.imtclient.client.playback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Time info of a recorded meeting as the playback server gives it: the start and end times and,
 * for each screen snapshot, its time and the ID of the timed packet that follows it. Screen 0
 * stands for the start of the recording.
 */
public class PlaybackTimeInfo {

	// One screen snapshot
	private static class Screen {
		int id;
		long time;
		int nextPacketId;
		
		Screen(int id, long time, int nextPacketId) {
			this.id = id;
			this.time = time;
			this.nextPacketId = nextPacketId;
		}
	}
	
	private long m_startTime;
	private long m_endTime;
	private Vector m_screens = new Vector();	// Screens in time order
	
	/**
	 * Reads the time info from the server. On a failure it is printed, and the info holds no
	 * screens and zero times.
	 */
	public PlaybackTimeInfo(URL codeBase, int mid, String token, String userID, String siteID) {
		try {
			URL url = new URL(codeBase, "timeinfo?mid=" + mid + "&token=" + encode(token)
				+ "&userID=" + encode(userID) + "&siteID=" + encode(siteID));
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(line);
					if (! st.hasMoreTokens()) continue;
					String key = st.nextToken();
					if (key.equals("start")) {
						m_startTime = Long.parseLong(st.nextToken());
					}
					else if (key.equals("end")) {
						m_endTime = Long.parseLong(st.nextToken());
					}
					else if (key.equals("screen")) {
						int id = Integer.parseInt(st.nextToken());
						long time = Long.parseLong(st.nextToken());
						int nextPacketId = Integer.parseInt(st.nextToken());
						m_screens.addElement(new Screen(id, time, nextPacketId));
					}
				}
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			System.out.println("Could not read time info: " + e);
			m_screens.removeAllElements();
			m_startTime = 0;
			m_endTime = 0;
		}
	}
	
	
	/** A query parameter value; a missing one is empty. */
	static String encode(String value) {
		return (value == null) ? "" : URLEncoder.encode(value);
	}
	
	
	/** Returns the timestamp, or throws an IOException for a negative one. */
	public static long checkTimestamp(long timestamp) throws IOException {
		if (timestamp < 0) {
			throw new IOException("Invalid timestamp: " + timestamp);
		}
		return timestamp;
	}
	
	
	public long getStartTime() {
		return m_startTime;
	}
	
	
	public long getEndTime() {
		return m_endTime;
	}
	
	
	private Screen getScreen(int id) {
		for (int i = 0; i < m_screens.size(); i++) {
			Screen screen = (Screen) m_screens.elementAt(i);
			if (screen.id == id) return screen;
		}
		return null;
	}
	
	
	/** Recording time of the screen; 0 for screen 0 and unknown screens. */
	public long getScreenTime(int id) {
		Screen screen = getScreen(id);
		return (screen == null) ? 0 : screen.time;
	}
	
	
	/** ID of the first timed packet after the screen; 1 for screen 0, -1 for unknown screens. */
	public int getNextPacketId(int id) {
		if (id == 0) return 1;
		Screen screen = getScreen(id);
		return (screen == null) ? -1 : screen.nextPacketId;
	}
	
	
	/**
	 * Screen for a time in ms from the start. Backward: the last screen at or before it, else 0
	 * (the start). Forward: the first screen at or after it, else -1 (none).
	 */
	public int getScreenIdAtTime(long timeRel, boolean forward) {
		int screenId = forward ? -1 : 0;
		for (int i = 0; i < m_screens.size(); i++) {
			Screen screen = (Screen) m_screens.elementAt(i);
			long screenTimeRel = screen.time - m_startTime;
			if (forward) {
				if (screenTimeRel >= timeRel) return screen.id;
			}
			else if (screenTimeRel <= timeRel) {
				screenId = screen.id;
			}
		}
		return screenId;
	}
	
	
	public int getScreenIdAtTime(long timeRel) {
		return getScreenIdAtTime(timeRel, false);
	}
	
	
	/** The first screen taken after the packet (its next packet ID is above it), else -1. */
	public int getScreenIdForPacket(int packetId) {
		for (int i = 0; i < m_screens.size(); i++) {
			Screen screen = (Screen) m_screens.elementAt(i);
			if (screen.nextPacketId > packetId) return screen.id;
		}
		return -1;
	}
}
