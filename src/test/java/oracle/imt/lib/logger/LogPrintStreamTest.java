/*
 * Each print, println or write on a LogPrintStream becomes one prefixed line on the factory's
 * stream. This happens only while its level is at least the allowed one.
 */
package oracle.imt.lib.logger;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class LogPrintStreamTest {
   @Test public void printsAllowedLevelsOnly() throws Exception {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      SimpleLogFactory f = new SimpleLogFactory(new PrintStream(buf, true), 800);
      Logger log = new Logger(f);
      LogPrintStream info = new LogPrintStream(buf, log, 800, null);
      info.print("a");
      info.println((Object)"b");
      info.write("c".getBytes(), 0, 1);
      new LogPrintStream(buf, log, 900, null).println("d");
      // With 800 allowed, 900 prints and 700 doesn't; raising the limit to 900 then drops the 800
      // stream's f.
      new LogPrintStream(buf, log, 700, null).println("e");
      f.setLevelAllowed(900);
      info.print("f");
      String n = System.getProperty("line.separator"), p = "log-print-stream-output > ";
      assertEquals(p + "a" + n + p + "b" + n + p + "c" + n + p + "d" + n, buf.toString());
   }

   /**
    * A null logger is refused with IllegalArgumentException.
    */
   @Test(expected = IllegalArgumentException.class) public void needsLogger() {
      new LogPrintStream(System.out, null, 800, null);
   }
}
