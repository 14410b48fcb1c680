/*
 * Runs the player end to end against a local HTTP server serving a meeting that Recorder writes
 * into a temporary folder, and checks it only through what is printed to System.out and
 * System.err. Class setup starts the server on a free port and sends both streams into one buffer.
 * Each test notes the buffer size before acting, then waits with await for expected text after
 * that mark, chaining the returned index as the next mark and timing events from a moment in the
 * log. After each test the open page is told to quit. The time-info tests query PlaybackTimeInfo
 * directly, for meeting 1 and for an id whose lookup fails.
 */
package oracle.imt.imtclient.client.playback;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Hashtable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Page;
import standin.PlaybackServer;
import standin.Recorder;

/** The player as the page stand-in drives it, on the recorder's sample meeting, and the time info it rests on. */
public class PlaybackTest {
   /**
    * Expected start of the meeting's time index; the end is 15000 ms later and screen 2 starts
    * 5000 ms in.
    */
   private static final long START = 1060000000000L;	// the sample's first timestamp
   private static ByteArrayOutputStream s_log = new ByteArrayOutputStream();
   private static PrintStream s_out = System.out, s_err = System.err;
   private static PlaybackServer s_server;
   private static URL s_base;
   private static Page s_page;

   @BeforeClass
   public static void serve() throws Exception {
      // Creating and then deleting a temporary file yields an unused path for Recorder.write to
      // write the meetings into; meeting 1 is then read from its subfolder 1.
      File folder = File.createTempFile("meetings", "");
      folder.delete();
      Recorder.write(folder);
      File dir = new File(folder, "1");
      File[] files = dir.listFiles();
      // deleteOnExit removes entries in reverse order of registration, so the files are removed
      // before dir and dir before folder.
      folder.deleteOnExit();
      dir.deleteOnExit();
      for (int i = 0; i < files.length; i++) files[i].deleteOnExit();
      ServerSocket s = new ServerSocket(0);
      int port = s.getLocalPort();
      s.close();
      s_server = new PlaybackServer(port, folder);
      s_server.start();
      s_base = new URL("http://127.0.0.1:" + port + "/imt/applet/");
      // Both streams share one buffer, so output and errors interleave in the order printed and
      // every search covers both.
      PrintStream log = new PrintStream(s_log, true);
      System.setOut(log);
      System.setErr(log);
   }

   @AfterClass
   public static void unserve() {
      s_server.stop();
      System.setOut(s_out);
      System.setErr(s_err);
   }

   private static String log() {
      return s_log.toString();
   }

   /** Waits for the text after from; returns where it is. */
   private static int await(int from, String text) throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      int i;
      // Searching from `from` ignores earlier output; the returned index is where the text starts,
      // so using it as the next mark finds that same occurrence again.
      while ((i = log().indexOf(text, from)) < 0) {
         assertTrue("no " + text + " in " + log().substring(from), System.currentTimeMillis() < end);
         Thread.sleep(50);
      }
      return i;
   }

   /** Waits for the text; returns ms since t0. */
   private static long at(int from, String text, long t0) throws InterruptedException {
      await(from, text);
      return System.currentTimeMillis() - t0;
   }

   /** The play time shown next after from. */
   private static int shown(int from) throws InterruptedException {
      // 21 is the length of "page: updatePlayTime(", so i points at the number.
      int i = await(from, "page: updatePlayTime(") + 21;
      return Integer.parseInt(log().substring(i, log().indexOf(')', i)));
   }

   /** The play time is not shown for 1.5 s. */
   private static void held() throws InterruptedException {
      int mark = s_log.size();
      Thread.sleep(1500);
      assertEquals(-1, log().indexOf("updatePlayTime", mark));
   }

   private static Page open(String mid, String token) {
      s_page = new Page(s_base, mid, token, "user1", "site1");
      s_page.open();
      return s_page;
   }

   @After
   public void quit() {
      if (s_page != null) {
         s_page.command("quit");
         s_page.waitClosed(5000);
      }
   }

   private static Object get(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   @Test
   public void playsMeeting() throws Exception {
      int m = s_log.size();
      Page page = open("1", "t");
      page.command("ended replay");
      m = await(m, "page: updateTotalTime(15)");
      m = await(m, "startWhiteboardMode");	// the first packet sets the clock
      // t0 is taken once whiteboard mode starts, so the later mode switches are timed against the
      // first packet, within 600 ms.
      long t0 = System.currentTimeMillis();
      // roster packets switch modes on their timestamps, each jumping to its screen record
      assertEquals(5000, at(m, "Mode changed: 1, 2", t0), 600);
      await(m, "startWinCollabMode: Wincollab");
      assertEquals(10000, at(m, "Mode changed: 2, 3", t0), 600);
      await(m, "startWinCollabMode: Recording");
      await(m, "Voice: received 500, not received 0");
      assertEquals(15000, at(m, "page: alertPlaybackEnded()", t0), 600);
      // the play time shown each second, rising
      String s = log().substring(m, m = log().indexOf("page: alertPlaybackEnded()", m));
      int n = 0, v = 0;
      // Each shown time must not fall and may rise by at most 2; 3, 4, 6 passes while 3, 6 fails.
      for (int i = s.indexOf("Time("); i >= 0; i = s.indexOf("Time(", i + 1), n++) {
         int t = Integer.parseInt(s.substring(i + 5, s.indexOf(')', i)));
         assertTrue(t >= v && t <= v + 2);
         v = t;
      }
      assertTrue(n >= 14 && v >= 13);
      // replay: from the start again
      m = await(m, "replay");
      assertTrue(shown(m) <= 1);
      page.command("ended ok");
      page.command("jump 12");
      // ok: back to the start, paused
      m = await(m, "ok / end");
      await(m, "page: updatePlayTime(0)");
      await(m, ">>>>>> Paused");
      held();
      // Searches the whole log, so no packet error may have appeared since the class started.
      assertEquals(-1, log().indexOf("Error for packet"));
   }

   @Test
   public void console() throws Exception {
      int m = s_log.size();
      Page page = open("1", "t");
      m = await(m, "page: updatePlayTime(");
      page.command("jump 11");
      m = await(m, "page: updatePlayTime(10)");
      await(m, "startWinCollabMode: Recording");
      page.command("pause");
      await(m, ">>>>>> Paused");
      held();
      page.command("play");
      // Play after a pause logs a catch-up, and the next time shown is still 10, so the paused
      // position was kept.
      m = await(m, "Catch up for");
      assertEquals(10, shown(m));
      // rewind 20 s: the start, every plugin reset
      page.command("rewind");
      // Rewinding 20 s from 10 goes back to the start, so the whiteboard plugin is reset and the
      // shown time returns to 0 or 1.
      m = await(m, "WhiteboardPlugin.execCmd(39");
      m = await(m, "startWhiteboardMode");
      assertTrue(shown(m) <= 1);
      // forward 20 s: no screen that late, playback goes on
      page.command("forward");
      assertTrue(shown(await(m, "Console fast-forward")) < 5);
      page.command("jump 6");
      await(m, "startWinCollabMode: Wincollab");
      m = await(m, "page: updatePlayTime(5)");
      page.command("stop");
      m = await(m, "page: updatePlayTime(0)");
      await(m, ">>>>>> Paused");
      held();
      page.command("volume 2");
      page.command("mute on");
      // Reaches the applet's plugin table through reflection and takes the entry under key 9,
      // whose volume and mute fields the console commands must have set.
      Object voice = ((Hashtable) get(get(page, "m_applet"), "m_plugins")).get(new Integer(9));
      assertEquals(new Double(2), get(voice, "m_volume"));
      assertEquals(Boolean.TRUE, get(voice, "m_muted"));
      page.command("minimize");
      page.command("restore");
      await(m, "NOOP: console is minimized");
      await(m, "NOOP: console is restored");
      page.command("quit");
      assertTrue(page.waitClosed(5000));
      Thread.sleep(1500);
      String rest = log().substring(m);
      // split with limit -1 yields one more piece than occurrences, so 2 means each message
      // appears exactly once after m.
      assertEquals(2, rest.split("Clean up Plugins", -1).length);
      assertEquals(2, rest.split("page: closeConsole", -1).length);
      // Thread.enumerate fills up to the 100 slots with live threads of this group; none may have
      // a name starting with Playback once the page has quit.
      Thread[] threads = new Thread[100];
      for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
         assertFalse(threads[i].getName(), threads[i].getName().startsWith("Playback"));
      }
   }

   @Test
   public void errorsEndPlayback() throws Exception {
      int m = s_log.size();
      assertTrue(open("x1", "t").waitClosed(10000));
      m = await(m, "Invalid meeting ID x1");
      m = await(m, "HTTP 404");
      m = await(m, "page: alertPlaybackEnded()");
      assertTrue(open("1", "").waitClosed(10000));
      m = await(m, "HTTP 403");
      await(m, "page: alertPlaybackEnded()");
      // "\tat " begins each stack trace frame, so no exception trace may have been printed by any
      // test so far.
      assertEquals(-1, log().indexOf("\tat "));
   }

   @Test
   public void timeInfo() throws Exception {
      PlaybackTimeInfo info = new PlaybackTimeInfo(s_base, 1, "t", "u", "s");
      assertEquals(START, info.getStartTime());
      assertEquals(START + 15000, info.getEndTime());
      assertEquals(START + 5000, info.getScreenTime(2));
      assertTrue(info.getScreenTime(0) <= 0 && info.getScreenTime(9) <= 0);
      assertEquals(1, info.getNextPacketId(0));
      assertEquals(37, info.getNextPacketId(2));
      // Times are offsets from the start: screen 2 begins at 5000, and with true 5001 already maps
      // to screen 3 while 10001 maps to -1.
      assertEquals(1, info.getScreenIdAtTime(4999));
      assertEquals(2, info.getScreenIdAtTime(5000, false));
      assertEquals(0, info.getScreenIdAtTime(-1, false));
      assertEquals(2, info.getScreenIdAtTime(5000, true));
      assertEquals(3, info.getScreenIdAtTime(5001, true));
      assertEquals(-1, info.getScreenIdAtTime(10001, true));
      assertEquals(1, info.getScreenIdForPacket(1));
      assertEquals(2, info.getScreenIdForPacket(36));
      assertEquals(3, info.getScreenIdForPacket(37));
      assertEquals(-1, info.getScreenIdForPacket(72));
   }

   @Test
   public void timeInfoFailureAndTimestamps() throws Exception {
      // Meeting 99 cannot be loaded, so start and end sum to zero, lookups by time give 0 or -1,
      // packets map to -1 and the next packet id is 1.
      PlaybackTimeInfo info = new PlaybackTimeInfo(s_base, 99, "t", "u", "s");
      assertEquals(0, info.getStartTime() + info.getEndTime());
      assertEquals(0, info.getScreenIdAtTime(5000));
      assertEquals(-1, info.getScreenIdAtTime(0, true));
      assertEquals(-1, info.getScreenIdForPacket(1));
      assertEquals(1, info.getNextPacketId(0));
      assertEquals(7, PlaybackTimeInfo.checkTimestamp(7));
      try {
         PlaybackTimeInfo.checkTimestamp(-1);
         fail();
      }
      catch (IOException e) {
      }
   }
}
