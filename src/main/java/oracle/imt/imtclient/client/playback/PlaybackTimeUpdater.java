package oracle.imt.imtclient.client.playback;

import netscape.javascript.JSObject;

/**
 * Shows the play time in the console page. Each interval, while the player is started and
 * neither paused nor done, it passes the player's current time (0 to the total) to the page
 * function updatePlayTime.
 */
public class PlaybackTimeUpdater extends Thread {

	private IPlayer m_player;
	private int m_totalSeconds;
	private int m_interval;
	
	private boolean m_refresh = false;	// Show the time at once
	private boolean m_reset = false;	// Show 0 at once
	private boolean m_closed = false;
	
	public PlaybackTimeUpdater(IPlayer player, int totalSeconds, int intervalMs) {
		super("PlaybackTimeUpdater");
		m_player = player;
		m_totalSeconds = totalSeconds;
		m_interval = intervalMs;
	}
	
	
	public void run() {
		while (true) {
			boolean reset;
			synchronized (this) {
				if (! m_refresh && ! m_reset && ! m_closed) {
					try {
						wait(m_interval);
					}
					catch (InterruptedException ie) {
					}
				}
				if (m_closed) return;
				reset = m_reset;
				m_reset = false;
				m_refresh = false;
			}
			
			if (reset) {
				showTime(0);
			}
			else if (m_player.isStarted() && ! m_player.isPaused() && ! m_player.isDone()) {
				int time = m_player.getCurrentTimeRel();
				if (time < 0) time = 0;
				if (time > m_totalSeconds) time = m_totalSeconds;
				showTime(time);
			}
		}
	}
	
	
	private void showTime(int time) {
		try {
			JSObject window = m_player.getBrowserWindow();
			window.call("updatePlayTime", new String[] {String.valueOf(time)});
		}
		catch (Exception e) {
			System.out.println("Warning for LiveConnect: " + e);
		}
	}
	
	
	/** The player's clock moved by the given time: show the play time at once. */
	public synchronized void catchup(long delay) {
		m_refresh = true;
		notifyAll();
	}
	
	
	/** Shows play time 0. */
	public synchronized void resetTime() {
		m_reset = true;
		notifyAll();
	}
	
	
	/** Ends the thread. */
	public synchronized void close() {
		m_closed = true;
		notifyAll();
	}
}
