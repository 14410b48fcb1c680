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
		Hashtable images = new Hashtable(imageMap.size());	// ID -> key
		Image[] loaded = new Image[imageMap.size()];
		int id = 0;
		for (Enumeration e = imageMap.keys(); e.hasMoreElements(); id++) {
			String path = (String) e.nextElement();
			try {
				loaded[id] = toolkit.createImage(new URL(m_codeBase, path));
				tracker.addImage(loaded[id], id);
				images.put(new Integer(id), path);
			}
			catch (MalformedURLException mue) {
				System.out.println("Invalid image path " + path + ": " + mue);
			}
		}
		
		try {
			tracker.waitForAll();
		}
		catch (InterruptedException ie) {
			System.out.println("Interrupted while loading images");
		}
		
		for (Enumeration e = images.keys(); e.hasMoreElements();) {
			Integer imageId = (Integer) e.nextElement();
			String path = (String) images.get(imageId);
			if (tracker.statusID(imageId.intValue(), false) == MediaTracker.COMPLETE) {
				imageMap.put(path, loaded[imageId.intValue()]);
			}
			else {
				System.out.println("Could not load image " + path);
			}
		}
	}
}
