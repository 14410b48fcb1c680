package oracle.imt.imtclient.client.playback;

import netscape.javascript.JSObject;

/**
 * What the play time updater asks of the player: whether playback runs, where it is, and the
 * browser window that shows the play time.
 */
public interface IPlayer {

	/** True once the first packet has anchored the playback clock. */
	public boolean isStarted();

	public boolean isPaused();

	public boolean isDone();

	/** Current play position in seconds from the start of the recording. */
	public int getCurrentTimeRel();

	/** The browser window for LiveConnect calls, or null. */
	public JSObject getBrowserWindow();
}
