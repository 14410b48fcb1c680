package oracle.imt.imtclient.client.playback;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Loads the images the player needs from paths relative to the applet's code base and waits
 * until they are fully loaded.
 */
public class PlaybackImageLoader {

	private URL m_codeBase;

	public PlaybackImageLoader(URL codeBase) {
		m_codeBase = codeBase;
	}

	/**
	 * Each key of the table is a path relative to the code base. The loaded Image replaces the
	 * key's value; a key whose image fails to load keeps its value.
	 */
	public void loadImages(Hashtable imageMap) {
		MediaTracker tracker = new MediaTracker(new Canvas());
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		String[] paths = new String[imageMap.size()];
		Image[] loaded = new Image[paths.length];
		int id = 0;
		for (Enumeration e = imageMap.keys(); e.hasMoreElements(); id++) {
			paths[id] = (String) e.nextElement();
			try {
				loaded[id] = toolkit.createImage(new URL(m_codeBase, paths[id]));
				tracker.addImage(loaded[id], id);
			}
			catch (MalformedURLException mue) {
				System.out.println("Invalid image path " + paths[id] + ": " + mue);
			}
		}
		
		try {
			tracker.waitForAll();
		}
		catch (InterruptedException ie) {
			System.out.println("Interrupted while loading images");
		}
		
		for (id = 0; id < paths.length; id++) {
			if (loaded[id] == null) continue;
			if (tracker.statusID(id, false) == MediaTracker.COMPLETE) {
				imageMap.put(paths[id], loaded[id]);
			}
			else {
				System.out.println("Could not load image " + paths[id]);
			}
		}
	}
}
