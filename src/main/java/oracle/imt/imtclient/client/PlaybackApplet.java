/*
 * Plays back a recorded meeting inside a browser page. init reads the applet parameters, loads two
 * images, fetches the recording's start and end times and builds the plugin table; start waits for
 * the page, reports the total length to JavaScript, starts a play-time updater and launches a
 * worker thread. That worker reads length-prefixed packets from a PlaybackInputStream, sleeps
 * until each packet's timestamp plus m_timeOffset is reached, and hands the body to the roster or
 * to the plugin registered for the packet type. Console callbacks such as onPause, onRewind,
 * onJumpTo and onStop run on other threads, change shared fields under the applet's monitor and
 * call notifyAll so the waiting worker rechecks them. destroy ends the worker, the stream and the
 * updater, then closes the plugins and the console.
 */
package oracle.imt.imtclient.client;

import java.applet.Applet;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import oracle.imt.imtclient.client.playback.IPlayer;
import oracle.imt.imtclient.client.playback.PlaybackImageLoader;
import oracle.imt.imtclient.client.playback.PlaybackInputStream;
import oracle.imt.imtclient.client.playback.PlaybackTimeInfo;
import oracle.imt.imtclient.client.playback.PlaybackTimeUpdater;
import oracle.imt.imtclient.client.plugin.IClientAlertCallback;
import oracle.imt.imtclient.client.plugin.IClientPlugin;
import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import oracle.imt.imtclient.client.plugin.IClientRequestCallback;
import oracle.imt.imtclient.client.plugin.IClientWindowManager;
import oracle.imt.imtclient.client.plugin.IRoster;
import oracle.imt.imtclient.client.plugin.IRosterDelta;
import oracle.imt.imtclient.client.roster.Roster;
import oracle.imt.imtclient.client.voice.VoicePlugin;
import oracle.imt.imtclient.client.whiteboard.WhiteboardPlugin;
import oracle.imt.imtclient.client.wincollab.WincollabPlugin;
import oracle.imt.imtprotocol.IMTDCUProto;

/**
 * An applet to play back recorded meetings.
 * To pass parameters to the applet use the following attributes:
 * mid = Meeting ID to play back
 * token = authorization token
 * userID = user ID
 * siteID = site ID
 */
public class PlaybackApplet extends Applet implements IPlayer, IClientPluginHost, IMTDCUProto {

	/**
	 * Used both as the request passed to PlaybackImageLoader and as the key for reading the loaded
	 * image back out of the map.
	 */
	private static final String WB_STAMP_IMAGE = "../res/media/imtstamp.gif";
	private static final String WC_BACKGROUND_IMAGE = "../res/media/iMeetingSplScreen_mod.gif";

	// An applet specific thread class 
	private static class PlaybackThread extends Thread {
		private PlaybackApplet applet;
		// Main run loop
		public void run() {
			// Runs the whole playback loop off the browser's thread; processData calls stop()
			// itself before returning.
			applet.processData();
		}
		PlaybackThread(PlaybackApplet applet) {
			this.applet = applet;
		}	
	}
	
	private URL m_codeBase;

	/**
	 * Stays -1 if the mid parameter is missing or not an integer.
	 */
	private int m_meetingId = -1;			// ID of this meeting
	private String m_authToken;				// Users authorization token
	private String m_userID;
	private String m_siteID;
	
	/**
	 * resetPlayer sets this back to true, and so does a jump to a screen with no known time, so
	 * the next packet re-anchors the timing.
	 */
	private boolean m_starting = true;		// true until the first packet is processed
	/**
	 * A packet is due when its timestamp plus this offset reaches the wall clock. Example: a first
	 * packet stamped 1,000,000 played at 5,000,000 gives 4,000,000, so a packet stamped 1,003,000
	 * is due at 5,003,000. Each pause adds its length here.
	 */
	private long m_timeOffset;			// Time offset between recording time and playback time
	private boolean m_paused = false;		// True if paused. Paused could also be set from within the JS console
	
	/**
	 * m_done ends the current pass over the stream, m_destroying also ends the outer loop, and
	 * m_destroyed marks that plugin cleanup and console close have already run.
	 */
	private boolean m_done = false;
	private boolean m_destroying = false;
	private boolean m_destroyed = false;

	private long m_startTime;			// Start time of this recording
	private long m_endTime;				// End time of this recording
	/**
	 * Anchor for getCurrentTimeRel; set from the first packet of each pass.
	 */
	private long m_packetStartTime;	// Timestamp of the first played packet
	/**
	 * Refreshed only by getCurrentTimeRel; onRewind and onFastForward use the last stored value.
	 */
	private int m_currentTimeRel;		// Current time position of this player

	private Image m_stampImage;			// Stamping image for the whiteboard
	private Image m_bgImage;			// Background image for WinCollab

	private JSObject m_window; 			// Browser window for LiveConnect calls
	private Roster m_roster;
	private Hashtable m_plugins;		// plug-in type -> plug-in object

	private PlaybackTimeInfo m_timeInfo;
	private PlaybackInputStream m_pis;
	private PlaybackTimeUpdater m_playTimeUpdater;	// Updates the play time shown in the console
	
	/**
	 * A value >= 0 means a jump is pending, and 0 means back to the beginning. When
	 * m_jumpIgnoreVoice is false the jump was scheduled by a mode change and waits until packet
	 * m_jumpBeforePacketId - 2, while voice packets keep playing.
	 */
	private int m_jumpToScreen = -1;	// ID of the VS or MM to jump to
	private int m_jumpToMode = -1;		// Mode for VS or MM recording to jump to
	private boolean m_jumpIgnoreVoice = false;
	private int m_jumpBeforePacketId = -1;
	
	/**
	 * m_prevMode comes from roster property 0 or from a screen's type. m_type and m_prevType let
	 * resetPlugin detect a change of the shown plugin.
	 */
	private int m_prevMode = -1;	// Previous mode
	private int m_type = -1;
	private int m_prevType = -1;
	
	// wincollab, recording, whiteboard, annotation, voice
	private static final int[] PLUGIN_TYPES = 
		new int[] {1, 17, 3, 7, 9};
	/**
	 * Keys of m_plugins. Type 7 gets no entry in setupPlugins, so packets of that type find no
	 * plugin and are dropped.
	 */
	private static final Integer PLUGIN_WINCOLLAB_DATA = new Integer(1);
	private static final Integer PLUGIN_RECORDING_DATA = new Integer(17);
	private static final Integer PLUGIN_WHITEBOARD = new Integer(3);
	private static final Integer PLUGIN_ANNOTATION = new Integer(7);
	private static final Integer PLUGIN_VOICE= new Integer(9);
	
	
	// polling
	private int m_numTry = 0; 
	/**
	 * start polls once per second, so this allows about two minutes. destroy also sets m_numTry to
	 * this value so that its stream and updater shutdown runs once.
	 */
	private int MAX_TRY = 120;
		
	/**
	 * Order matters: the images must be loaded before setupPlugins hands them to the plugins, and
	 * m_window must be fetched before setupPlugins gives it to each plugin and asks for the
	 * console height.
	 */
	public void init() {
		setBackground(Color.white);
		setLayout(new CardLayout());
		setVisible(true);
		
		getParameters();
		
		System.out.println("PlaybackApplet init. Meeting " + m_meetingId + "@" + m_codeBase + " 08/05/03");
		// Load required images
		PlaybackImageLoader imageLoader = new PlaybackImageLoader(m_codeBase);
		Hashtable imageMap = new Hashtable(2);
		imageMap.put(WB_STAMP_IMAGE, Boolean.FALSE);
		imageMap.put(WC_BACKGROUND_IMAGE, Boolean.FALSE);
		// Each entry starts as Boolean.FALSE; only entries that come back as Image objects are
		// kept, so a failed load leaves the field null.
		imageLoader.loadImages(imageMap);
		Object imageObj = imageMap.get(WB_STAMP_IMAGE);
		if (imageObj instanceof Image) {
			m_stampImage = (Image) imageObj;
		}
		imageObj = imageMap.get(WC_BACKGROUND_IMAGE);
		if (imageObj instanceof Image) {
			m_bgImage = (Image) imageObj;
		}
		
		// Get info about the recording
		System.out.println("Get meeting info...");
		m_timeInfo = new PlaybackTimeInfo(m_codeBase, m_meetingId, m_authToken, m_userID, m_siteID);
		// Absolute times whose difference, divided by 1000, gives the recording length in seconds.
		m_startTime = m_timeInfo.getStartTime();
		m_endTime = m_timeInfo.getEndTime();
		m_currentTimeRel = 0;
		
		System.out.println("Meeting was recorded for " + ((m_endTime - m_startTime) / 1000) + " seconds");
		
	    try {
            // If LiveConnect fails, m_window stays null.
            m_window = JSObject.getWindow(this);
   		}
   		catch (JSException e) {
   			System.out.println("1. Warning for LiveConnect: " + e);
   		}				
	    
		m_roster = new Roster(this);
		 
		// Prepare plug-ins
		setupPlugins();
		m_paused = false;
	}


	/**
	 * Polls the page's getPageLoaded once a second until it returns "t", and returns without
	 * starting playback after MAX_TRY tries. Any exception in the loop is printed, and start then
	 * carries on.
	 */
	public void start() {
		System.out.println("PlaybackApplet start: Meeting new " + m_meetingId);
	
		try {
			while (m_numTry < MAX_TRY) {
				String loaded = (String)m_window.call("getPageLoaded", null);
				if (loaded.equals("t")) break;
				m_numTry++;
				System.out.println("try = " + m_numTry);
				Thread.sleep(1000);
			}
			
			if (m_numTry >= MAX_TRY) return;
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}

		// set meeting length
		int totalTime = (int)(m_endTime - m_startTime) / 1000;
		try {
			String args[] = new String[1];
			args[0] = String.valueOf(totalTime);
			m_window.call("updateTotalTime", args);
		}
		catch (Exception e) {
			System.out.println("2. Warning for LiveConnect: " + e);
		}
		
		// Created before the worker starts, because the worker calls catchup and onStop calls
		// resetTime on it.
		m_playTimeUpdater = new PlaybackTimeUpdater(this, totalTime, 1000);
		m_playTimeUpdater.start();
		
		try {
			// set meeting status
		   m_window.eval("changeMtgStatus('1');");
		}
		catch (Exception e) {
			System.out.println("3. Warning for LiveConnect: " + e);
		}
	    		
		PlaybackThread t = new PlaybackThread(this);
		t.start();
	}


	/**
	 * Each pass of the outer loop plays the recording from the start over a new stream. When a
	 * pass ends: m_destroying breaks out; m_done (from stop or replay) resets the plugins and
	 * plays again; a natural end asks the page through alertPlaybackEnded what to do next.
	 */
	private void processData() {
		while (true) {
			m_pis = new PlaybackInputStream(m_codeBase, m_meetingId, m_authToken);
			m_pis.start();
			// Counts timed packets from 1. It is checked against jump thresholds and passed on so
			// a packet can be mapped to its screen.
			int packetId = 1;
			int screenId = -1;
			int startPacketId = -1;
			// Set after a ZipException on the first packet following a jump, so the jump is
			// retried once, starting one packet earlier.
			boolean secondChance = false;
			DataInputStream dis = new DataInputStream(m_pis);
			m_prevType = -1;
			m_type = -1;
			m_prevMode = -1;
			
			try {
				// playback main loop
				while (! m_done && ! m_destroying) {
					// ignore voice after jumping 
					if (m_jumpToScreen >= 0 && ! m_jumpIgnoreVoice) {
						// A mode-change jump is deferred until the stream nears the target.
						// Example: with m_jumpBeforePacketId 50 it fires once packetId reaches 49.
						if (packetId > m_jumpBeforePacketId - 2) {
							m_jumpIgnoreVoice = true;
							checkVSTimeMismatch();
						}
					}
					
					// Jump to VS or MM
					if (m_jumpToScreen >= 0 && m_jumpIgnoreVoice) {
						screenId = m_jumpToScreen;
						startPacketId = m_timeInfo.getNextPacketId(screenId);
						// Reset the input stream
						long screenTime = m_timeInfo.getScreenTime(screenId);
						// No usable screen time: the next packet re-anchors the clock. Otherwise
						// the offset is set so that the screen's timestamp is due right now.
						if (screenTime <= 0) {
							m_starting = true;
						}
						else {
							m_timeOffset = System.currentTimeMillis() - screenTime;
							m_playTimeUpdater.catchup(0);
						}
						try {
							// The stream is positioned only when it starts, so a jump closes it
							// and opens a new one at the target screen and packet.
							m_pis.close();
						}
						catch (IOException ioe) {
							System.out.println("Could not close packet input stream: " + ioe);
						}
						m_pis = new PlaybackInputStream(m_codeBase, m_meetingId, m_authToken);
						if (secondChance) {
							m_pis.start(screenId, startPacketId - 1);
							packetId = startPacketId - 1;
						}
						else {
							m_pis.start(screenId, startPacketId);
							packetId = startPacketId;
						}
						// Keeps the counter positive when no start packet is known for the screen.
						if (packetId < 0) packetId = 1;
						dis = new DataInputStream(m_pis);
						m_prevType = -1;
						m_type = -1;
						m_prevMode = -1;
						// For a positive screen ID the new stream begins with a screen record
						// without a timestamp, which handleScreen consumes before any timed
						// packet.
						if (screenId > 0) {
							try {
								handleScreen(dis);
							}
							catch (IOException ioe) {
								System.out.println("Couldn't handle virtual screen: " + ioe);
								break;
							}
						}
						else if (screenId == 0) {
							// Reset everything
							resetPlayer();
						}
						// Cleared only after the new stream is set up; while it is set,
						// handleTimedPacket returns early from its waits.
						m_jumpToScreen = -1;
					}
					
					try {	
						// packetId is incremented after the call, so in the handlers below it is
						// the failed packet's ID plus one.
						handleTimedPacket(packetId++, dis);
						secondChance = false;
					}
					catch (EOFException eofe) {
						// End of stream ends the pass normally, and playback then asks the page
						// what to do next.
						break;
					}
					catch (IOException ioe) {
						// Only the first timed packet after a jump gets a retry, and only when the
						// message contains "ZipException" after its first character. Restoring
						// m_jumpToScreen makes the next iteration reopen at startPacketId - 1. A
						// second failure aborts the pass.
						if (startPacketId > 1 
							&& packetId == startPacketId + 1) {
							String msg = ioe.getMessage();
							if (msg != null && msg.indexOf("ZipException") > 0) {
								if (! secondChance) {
									secondChance = true;
									m_jumpToScreen = screenId;
									continue;
								}
							}
						}
						// Abort
						ioe.printStackTrace();
						break;
					}
				}
				
			}
			finally {
		    	// The stream is closed however the pass ended.
		    	try {
		    		if (m_pis != null) {
		    			m_pis.close();
		    		}
		    	}
		    	catch(IOException ioe) {
					System.out.println("Could not close connection to playback server");
				}
			}
			
			if (m_destroying) {
				break;
			}
			else if (m_done) {
				// Plugins are reset and the next pass starts from the beginning; an earlier onStop
				// leaves m_paused true, so it waits after the first packet.
				resetPlayer();
				m_done = false;
			}
			else {
				try {
					// Paused while the page shows its prompt. "exit" or a null reply ends
					// playback, "replay" unpauses and restarts, and "ok" or "end" goes through
					// onStop. Any other reply also starts a new pass, still paused.
					m_paused = true;
					Object rtnVal = m_window.call("alertPlaybackEnded", null);
					if (rtnVal != null) {
						String rtnValStr = rtnVal.toString();
						if (rtnValStr.equals("exit")) {
							System.out.println("exit");
							break;
						}
						else if (rtnValStr.equals("replay")) {
							System.out.println("replay");
							m_paused = false;
							m_done = true;
						}
						else if (rtnValStr.equals("ok") || rtnValStr.equals("end")) {
							System.out.println("ok / end");
							onStop();
						}
					}
					else break;
				}
				catch (Exception e1) {
					e1.printStackTrace();
					break;
				}
			}
		}
		// Runs destroy on the worker thread.
		stop();
	}


	public void stop() {
		destroy();
	}

	
	/**
	 * Sets the flags under the monitor and wakes a worker blocked in wait, which sees m_done or
	 * m_destroying and returns. The stream and updater threads are joined for at most one second
	 * each.
	 */
	public void destroy() {
		// Notify any waits that we're done
		synchronized (this) {
			m_done = true;
			m_destroying = true;
			notify();
		}
		System.out.println("PlaybackApplet destroy()");
		
		if (m_numTry < MAX_TRY) {
			m_numTry = MAX_TRY;
			// Close playback input stream
			if (m_pis != null) {
		    	try {
					m_pis.close();
				}
				catch (IOException e) {
					System.out.println("Couldn't close input stream");
				}
				// Join with the streamer thread but timeout after 1 second
				try {
					m_pis.join(1000);
				}
				catch (InterruptedException e) {
					System.out.println("Interruped when joining playback input stream.");
				}
			}
			
			if (m_playTimeUpdater != null) {
				// Join with the playtime updater thread
				m_playTimeUpdater.close();
				try {
					m_playTimeUpdater.join(1000);
				}
				catch (InterruptedException e) {
					System.out.println("Interruped when joining playtimeUpdater.");
				}
			}
		}
		
		// Plugin cleanup and console close run once, and only on a thread whose name does not
		// contain "PlaybackApplet".
		String threadName = Thread.currentThread().getName();
		if (! m_destroyed) {
			if (threadName.indexOf("PlaybackApplet") < 0) {
				cleanupPlugins();
				System.out.println("Closing Window ");
				
			    try {
			    	m_window.call("closeConsole", null);
		   		}
		   		catch (Exception e) {
		   			System.out.println("4. Warning for LiveConnect: " + e);
		   		}				
	    
				m_destroyed = true;
			}
		}
	}


	public Object getPlugin(String pluginName) {
		return null;
	}


	/**
	 * Codes 34 and 28 go to the voice plugin, 26 and 27 are only logged, and any other code is
	 * ignored.
	 */
	public void execCmd(int cmd, Object cmdObj) {
		IClientPlugin voicePlugin = (IClientPlugin)m_plugins.get(PLUGIN_VOICE);
		switch (cmd) {
			case 34:
				System.out.println("Adjust volume: " + cmdObj);
				voicePlugin.execCmd(34, cmdObj);
				break;
			case 28:
				voicePlugin.execCmd(28, cmdObj);
				break;
			case 26:
				System.out.println("NOOP: console is minimized");
				break;
			case 27:
				System.out.println("NOOP: console is restored");
				break;
		}
	}


	// IPlayer methods
	public boolean isStarted() {
		return ! m_starting;
	}


	public boolean isDone() {
		return m_done;
	}


	public boolean isPaused() {
		return m_paused;
	}
	
	
	public int getCurrentTimeRel() {
		// Recording time now due, minus the first packet's time, in seconds. Example: offset
		// 4,000,000, packet start 1,000,000 and clock 5,030,000 give 30. The result is also stored
		// for rewind and fast-forward.
		m_currentTimeRel = (int)(System.currentTimeMillis() - m_timeOffset - m_packetStartTime) / 1000;
		return m_currentTimeRel;
	}
	

	public JSObject getBrowserWindow() {
		return m_window;
	}


	public Roster getRoster() {
		return m_roster;
	}


	public void onPause(boolean flag) {
		System.out.println("Console pause toggle: " + flag);
		// notifyAll wakes the worker; after a resume, the pause loop in handleTimedPacket adds the
		// paused time to the offset.
		synchronized (this) {
			m_paused = flag;
			notifyAll();
		}
	}


	public void onRewind() {
		System.out.println("Console rewind command");
		synchronized (this) {
			// Twenty seconds back, in milliseconds; at 65 s this asks for the screen at 45,000.
			// Setting m_jumpIgnoreVoice makes the jump immediate instead of deferred, and a -1
			// mode turns off the screen type check.
			int jumpToTimeRel = (m_currentTimeRel - 20) * 1000;
			m_jumpToScreen = m_timeInfo.getScreenIdAtTime(jumpToTimeRel, false);
			m_jumpToMode = -1;
			m_jumpIgnoreVoice = true;
			m_paused = false;
			notifyAll();
		}
	}


	public void onFastForward() {
		System.out.println("Console fast-forward command");
		synchronized (this) {
			// Twenty seconds ahead; at 65 s this asks for the screen at 85,000.
			int jumpToTimeRel = (m_currentTimeRel + 20) * 1000;
			m_jumpToScreen = m_timeInfo.getScreenIdAtTime(jumpToTimeRel, true);
			m_jumpToMode = -1;
			m_jumpIgnoreVoice = true;
			m_paused = false;
			notifyAll();
		}
	}


	public void onJumpTo(int relativeTime) {
		System.out.println("Console jump-to command : relativeTime = " + relativeTime);
		synchronized (this) {
			// relativeTime is in seconds, and the lookup takes milliseconds.
			int jumpToTimeRel = relativeTime * 1000;
			m_jumpToScreen = m_timeInfo.getScreenIdAtTime(jumpToTimeRel);
			m_jumpToMode = -1;
			m_jumpIgnoreVoice = true;
			m_paused = false;
			notifyAll();
		}
	}


	public void onStop() {
		System.out.println("Console stop command");
		synchronized (this) {
			// Ends the current pass; processData then resets the plugins and plays again from the
			// start, paused.
			m_paused = true;
			m_done = true;
			m_playTimeUpdater.resetTime();
			notifyAll();
		}
	}


	public String getBaseUrl() {
		return null;
	}


	public void enableControl(int control, boolean flag) {
		System.out.println("PlaybackApplet enableControl(). NOOP");
	}


	public void setControlState(int control, int state) {
	    // For control 1001, states 0 to 2 pick a label for the page's pauseFunction; any other
	    // state passes a null argument. For 1002, state 1 stops the applet; no label is sent to
	    // the page for either state. 1003 and 1004 do nothing.
	    String args[] = new String[1];
		switch (control) {
			case 1001:	// pause control
				switch (state) {
					case 0:
						args[0] = "PAUSE";
						break;
					case 1:
						args[0] = "PLAY";
						break;
					case 2:
						args[0] = "INACTIVE";
						break;
				}
				
 			    try {
					m_window.call("pauseFunction", args);
 			    }
 			    catch (Exception e) {
 				    System.out.println("5. Warning for LiveConnect: " + e);
 			    }
 			    
				break;
				
			case 1002:	// stop control
				switch(state) {
					case 1:
						args[0] = "STOP";
						stop();
						break;
					case 2:
						args[0] = "INACTIVE";
						break;					
				}
				break;
				
			case 1003:
				switch(state) {
				}
				break;
				
			case 1004:
				switch(state) {
				}
				break;							
		}
		
	}


	public void setControlText(int control, String value) {
		System.out.println("PlaybackApplet setControlText(). NOOP");
	}


	/**
	 * Playback never sends to a server; these send methods only log.
	 */
	public void sendPacket(int type, int approval, byte[] data) {
		System.out.println("PlaybackApplet sendPacket(). NOOP " + type);
	}


	public void sendPacketBlocking(int type, int approval, byte[] data) {
		System.out.println("PlaybackApplet sendPacketBlocking(). NOOP " + type);
	}


	public byte[] sendRequest(int requestType, int requestApproval, byte[] requestData) {
		System.out.println("PlaybackApplet sendRequest(). NOOP " + requestType);
		return null;
	}


	public void sendRequestEx(
		int requestType,
		int requestApproval,
		byte[] requestData,
		IClientRequestCallback callback,
		Object context) {
		System.out.println("PlaybackApplet sendRequestEx(). NOOP " + requestType);
	}


	public void showAlert(
		String title,
		String message,
		int icon,
		int button1,
		int button2,
		int priority,
		int minTimeout,
		int maxTimeout,
		IClientAlertCallback callback,
		Object context) {
		System.out.println("PlaybackApplet showAlert(). NOOP " + message);
	}


	/**
	 * No lookup: the ID itself is returned as the text.
	 */
	public String getLocalString(String id) {
		return id;
	}


	public IClientWindowManager getWindowManager() {
		return null;
	}


	protected void enableVoice() {
		setVoice(true);
	}


	protected void disableVoice() {
		setVoice(false);
	}
	
	
	// Private helper methods	
	private void setVoice(boolean isEnabled) {
		// 29 enables voice, 30 disables it
		int cmd = isEnabled ? 29 : 30;

		IClientPlugin voicePlugin = (IClientPlugin)m_plugins.get(PLUGIN_VOICE);
		// Skips silently when no voice plugin is registered.
		if (voicePlugin != null) {
			voicePlugin.execCmd(cmd, null);
		}
	}
	
	
	private void getParameters() {
		m_codeBase = getCodeBase();
		String midStr = getParameter("mid");
		// parseInt also throws NumberFormatException for a null string, so a missing parameter
		// keeps the default -1.
		try {
			m_meetingId = Integer.parseInt(midStr);
		}
		catch (NumberFormatException nfe) {
			System.out.println("Invalid meeting ID " + midStr);
		}
		
		m_authToken = getParameter("token");
		m_userID = getParameter("userID");
		m_siteID = getParameter("siteID");
	}
	
	
	// call from processData(), playback main loop
	private void handleTimedPacket(int packetId, DataInputStream dis) throws IOException {
		int headerLength = 0;
		
		int length = dis.readInt();
		headerLength += 4;
		int type = dis.readInt();
		headerLength += 4;
		int approval = dis.readInt();
		headerLength += 4;

		long timestamp = dis.readLong();
		headerLength += 8;
		timestamp = PlaybackTimeInfo.checkTimestamp(timestamp);
		length -= headerLength;
		
		// IllegalStateException is unchecked, so it escapes the IOException handlers in
		// processData.
		if (length < 0) {
			throw new IllegalStateException("Invalid event length: " + length);
		}

		if (! m_starting) {
			// Wait until we are released from the lock or until it's time to wake up
			while (! m_done) { 
				synchronized (this) {
					if (! m_paused) {
						// Check if we are awake
						long delay = timestamp + m_timeOffset - System.currentTimeMillis();
						if (delay <= 0) {
							// More than 2 s late: re-anchor so this packet is due now, and move
							// the updater and voice forward. Example: a delay of -3500 gives
							// catchup(3500).
							if (delay < -2000) {
								// Reset time offset
								System.out.println("Significant delay: " + delay + " ms");
								m_timeOffset = System.currentTimeMillis() - timestamp;
								catchup(-delay);
							}
							break;
						}
						else {
							try {
								// Each early return skips reading the body. Every such exit is
								// followed by processData abandoning this stream, either for a
								// jump or because the pass ends.
								if (m_destroying || m_done) return;
								wait(delay);
							}
							catch (InterruptedException ie) {
								System.out.println("PlaybackApplet interrupted");
							}	
							
							if (m_destroying || m_done) return;
							if (m_jumpToScreen > -1 && m_jumpIgnoreVoice) return;
						}
					}
				}
				
				// Paused...
				while (m_paused && ! m_done ) {
					synchronized (this) {
						try {
							if (! m_paused) break;
							System.out.println(">>>>>> Paused");
							long pauseStart = System.currentTimeMillis();
							if (m_destroying || m_done) return;
							wait();
							if (m_destroying || m_done) return;
							if (m_jumpToScreen > -1 && m_jumpIgnoreVoice) return;
							long gap = (System.currentTimeMillis() - pauseStart);
							m_timeOffset += gap;
							catchup(gap);
						}
						catch (InterruptedException ie) {
							System.out.println("PlaybackApplet interrupted");
						}	
					}
				}
			}
		}
		else {
			// First packet we see
			m_timeOffset = System.currentTimeMillis() - timestamp;
			m_packetStartTime = timestamp;
			m_starting = false;
		}

		if (! m_done && ! m_destroying) {
			handlePacket(packetId, length, type, approval, dis);
		}
	}
	
	
	// handle virtual screen recording
	private void handleScreen(DataInputStream dis) throws IOException {
		int headerLength = 0;
		
		int length = dis.readInt();
		headerLength += 4;
		int type = dis.readInt();
		headerLength += 4;
		int approval = dis.readInt();
		headerLength += 4;

		length -= headerLength;
		if (length < 0) {
			throw new IllegalStateException("Invalid event length: " + length);
		}

		// Warn if the screen type does not fit the mode being jumped to
		if (! checkScreenType(type)) System.out.println("Warning: VS type mismatch: " + type + ", " + m_jumpToMode);
		
		m_prevMode = getModeForType(type);
	    resetPlugin(type);		// use type here
		handlePacket(-1, length, type, approval, dis);
	}
	
	
	private void handlePacket(int packetId, int length, int type, int approval, DataInputStream dis) throws IOException {
		if (m_done) return;
		byte packetBody[] = new byte[length];
		// The whole body is read before any branch, so the stream stays aligned even when the
		// packet is ignored.
		dis.readFully(packetBody);
		if (type == 0) {
			// Roster packet
			try {
				// Parsed from a copy so a bad roster packet cannot misalign the main stream.
				ByteArrayInputStream safeStream = new ByteArrayInputStream(packetBody);
				m_roster.handlePacket(new DataInputStream(safeStream));
			}
			catch (Exception e) {
				// Roster packet not handled
				System.out.println("Roster not in sync");
			}
			IRoster clone = m_roster.getClone();
			for (Enumeration e = m_plugins.elements(); e.hasMoreElements();) {
				IClientPlugin plugin = (IClientPlugin) e.nextElement();
				plugin.onRosterUpdate(clone, (IRosterDelta) clone);
			}
			
			// check for switching mode
			Integer recData = (Integer)clone.getProperty(0);
			if (recData != null) {
				int mode = recData.intValue();
				if (! isEquivalentMode(m_prevMode, mode)) {
					IClientPlugin recordingPlugin = (IClientPlugin)m_plugins.get(PLUGIN_RECORDING_DATA);
					IClientPlugin whiteboardPlugin = (IClientPlugin)m_plugins.get(PLUGIN_WHITEBOARD);
					IClientPlugin wincollabPlugin = (IClientPlugin)m_plugins.get(PLUGIN_WINCOLLAB_DATA);
			
					switch (mode) {								
						case 1: 
							recordingPlugin.execCmd(37, null); 
							whiteboardPlugin.execCmd(37, null); 
							wincollabPlugin.execCmd(36, null); 
							break; 
						case 2: 
						case 4:
							recordingPlugin.execCmd(36, null); 
							whiteboardPlugin.execCmd(37, null); 
							wincollabPlugin.execCmd(37, null); 
							break; 
						case 3: 
							recordingPlugin.execCmd(37, null); 
							whiteboardPlugin.execCmd(36, null); 
							wincollabPlugin.execCmd(37, null); 
							break; 
					} 
					
					// Except for the first mode seen, a change schedules a deferred jump to this
					// packet's screen, and voice keeps playing until the stream nears it.
					if (m_prevMode != -1) {
						m_jumpToMode = mode;
						m_jumpToScreen = m_timeInfo.getScreenIdForPacket(packetId);
						m_jumpIgnoreVoice = false;
						m_jumpBeforePacketId = m_timeInfo.getNextPacketId(m_jumpToScreen);
						System.out.println("Mode changed: " + mode + ", " + m_jumpToScreen);
					}
					m_prevMode = mode;
					return;
				}
			}						
		}
		else {
			IClientPlugin plugin = (IClientPlugin) m_plugins.get(new Integer(type));
			if (plugin != null) {
				try {
					// During a deferred jump, voice packets still play. The first other packet
					// makes the jump immediate, and it is delivered only if checkVSTimeMismatch
					// cancels the jump.
					if (m_jumpToScreen >= 0 && ! m_jumpIgnoreVoice) {
						if (type == PLUGIN_VOICE.intValue()) {
							// try to jump to audio quickly
							plugin.acceptPacket(type, packetBody);
						}
						else {
							// ignore all packets until jump is done
							m_jumpIgnoreVoice = true;
							if (checkVSTimeMismatch()) {
								plugin.acceptPacket(type, packetBody);
							}
						}
					}
					else {
						plugin.acceptPacket(type, packetBody);
					}
				}
				catch (Throwable t) {
					t.printStackTrace();
					// Any plugin failure becomes an IOException, which aborts the current pass in
					// processData.
					throw new IOException("Error for packet " + packetId + ": " + t);
				}
			}
		}
	}
	
	
	private void catchup(long delay) {
		System.out.println("Catch up for " + delay + " ms");
		m_playTimeUpdater.catchup(delay);
		IClientPlugin voicePlugin = (IClientPlugin)m_plugins.get(PLUGIN_VOICE);
		// Sends the skipped milliseconds to the voice plugin as code 33.
		voicePlugin.execCmd(33, new Long(delay));
	}


	private void resetPlayer() {
		Enumeration elements = m_plugins.elements();
		while (elements.hasMoreElements()) {
			IClientPlugin plugin = (IClientPlugin) elements.nextElement();
			// Code 39 goes to every registered plugin.
			plugin.execCmd(39, null);
		}
		
		// Reset start time
		m_starting = true;
		// The next packet re-anchors the clock.
		m_timeOffset = 0;		
	}
	
	
	private synchronized void setupPlugins() 
	{
		// Four plugins are registered, with two WincollabPlugin instances under types 1 and 17.
		m_plugins = new Hashtable(PLUGIN_TYPES.length);

		m_plugins.put(PLUGIN_WINCOLLAB_DATA, new WincollabPlugin("Wincollab"));
		m_plugins.put(PLUGIN_RECORDING_DATA, new WincollabPlugin("Recording"));
		m_plugins.put(PLUGIN_WHITEBOARD, new WhiteboardPlugin("Whiteboard"));
		m_plugins.put(PLUGIN_VOICE, new VoicePlugin());		

		// Init
		IClientPlugin whiteboardPlugin = (IClientPlugin)m_plugins.get(PLUGIN_WHITEBOARD);
		IClientPlugin wincollabPlugin = (IClientPlugin)m_plugins.get(PLUGIN_WINCOLLAB_DATA);
		IClientPlugin recordingPlugin = (IClientPlugin)m_plugins.get(PLUGIN_RECORDING_DATA);
		IClientPlugin voicePlugin = (IClientPlugin)m_plugins.get(PLUGIN_VOICE);
		
		// Send critical data before init()
		Hashtable props = new Hashtable(1);
		props.put("StampImage", m_stampImage);
		whiteboardPlugin.execCmd(38, props);

		props.clear();
		props.put("BackgroundImage", m_bgImage);
		wincollabPlugin.execCmd(38, props);
		recordingPlugin.execCmd(38, props);
		
		props.clear();
		props.put("DelayedFramesPlayable", Boolean.TRUE);
		voicePlugin.execCmd(38, props);
		props.clear();

		for (Enumeration e = m_plugins.elements(); e.hasMoreElements();) {
			IClientPlugin plugin = (IClientPlugin) e.nextElement();
			plugin.init(this);
			plugin.setWindow(m_window);
		}

		// Kept at 90 if the call fails or returns something else. JavaScript numbers may arrive as
		// Integer or Double.
		int consoleHeight = 90;
		try {
			Object rtnVal = m_window.call("getConsoleHeight", new String[1]);
			if (rtnVal instanceof Integer) {
				consoleHeight = ((Integer)rtnVal).intValue(); 
			}
			else if (rtnVal instanceof Double) {
				consoleHeight = ((Double)rtnVal).intValue(); 
			}
		}
		catch (Exception e) {
			System.out.println("6. Warning for LiveConnect: " + e);
		}
		props.put("ConsoleHeight", new Integer(consoleHeight));
		whiteboardPlugin.execCmd(38, props);
		wincollabPlugin.execCmd(38, props);
		recordingPlugin.execCmd(38, props);

		((VoicePlugin)voicePlugin).setDelayedFramesPlayable(true);
	}
	
	
	/**
	 * Closes every plugin and removes it from the table.
	 */
	private synchronized void cleanupPlugins() {
		System.out.println("Clean up Plugins");
		Enumeration keys = m_plugins.keys();
		while (keys.hasMoreElements()) {		
			Integer type = (Integer) keys.nextElement();
			IClientPlugin plugin = (IClientPlugin) m_plugins.get(type);
			plugin.close();
			m_plugins.remove(type);
		}
	}
	
	
	/**
	 * A mode of -1 accepts any type. Otherwise type 1 needs mode 1, type 3 needs mode 3, type 17
	 * needs mode 2 or 4, and other types fail.
	 */
	private boolean checkScreenType(int type) {
		if (m_jumpToMode < 0) return true;
		switch (type) {
			case 1:
				return (m_jumpToMode == 1);
				
			case 3:
				return (m_jumpToMode == 3);
				
			case 17:
				return (m_jumpToMode == 2 || m_jumpToMode == 4);
		}
		return false;
	}
	
	
	/**
	 * Maps a screen type to its mode: 1 to 1, 3 to 3, 17 to 2, anything else to -1.
	 */
	private int getModeForType(int type) {
		switch (type) {
			case 1:
				return 1;
				
			case 3:
				return 3;
				
			case 17:
				return 2;
		}		
		return -1;
	}
	
	
	/**
	 * Compares the target screen's time, in seconds from the recording start, with the play
	 * position. If the screen is more than 15 s ahead, the jump is cancelled and true is returned.
	 * Example: a screen at 200 s with play at 180 s cancels.
	 */
	private boolean checkVSTimeMismatch() {
		if (m_jumpToScreen >= 0) {
			long currentTime = getCurrentTimeRel(); 
			long screenTime = (m_timeInfo.getScreenTime(m_jumpToScreen) - m_startTime) / 1000;
			int timeDiff = (int)(screenTime - currentTime);
			if (timeDiff > 15) {
				System.out.println("Warning: VS time mismatch");
				m_jumpToScreen = -1;
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Code 39 goes to the plugin for this type. When the type differs from the last screen's type,
	 * that plugin also gets 36, and every other plugin except voice gets 37.
	 */
	private void resetPlugin(int type) {
		Integer typeObj = new Integer(type);
		IClientPlugin plugin = (IClientPlugin)m_plugins.get(typeObj);
		plugin.execCmd(39, null);
			
		m_type = type;
		if (m_type != m_prevType) {
			plugin.execCmd(36, null);
			Enumeration keys = m_plugins.keys();
			while (keys.hasMoreElements()) {
				Integer typeObj2 = (Integer) keys.nextElement(); 
				if (typeObj2.equals(PLUGIN_VOICE)) {
					continue;	// Skip voice
				}
				IClientPlugin otherPlugin = (IClientPlugin) m_plugins.get(typeObj2);
				if (otherPlugin != plugin) {
					otherPlugin.execCmd(37, null);
				}
			}
			m_prevType = m_type;
		}
	}
	
	/**
	 * Modes 2 and 4 are equivalent; any other pair matches only when equal.
	 */
	private static boolean isEquivalentMode(int mode1, int mode2) {
		if (mode1 == mode2) return true;
		switch (mode1) {
			case 1:
				return (mode2 == 1);
			case 2:
			case 4:
				return ((mode2 == 2) || (mode2 == 4));
			case 3:
				return (mode2 == 3);
		}
		return false;
	}


}
