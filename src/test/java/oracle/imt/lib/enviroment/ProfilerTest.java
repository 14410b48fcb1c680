/*
 * Times two of a Profiler's three slots with sleeps and checks the lines dump prints. The dump
 * helper captures standard output and is shared with ValueAccumulatorTest.
 */
package oracle.imt.lib.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ProfilerTest {
   /** Runs dump() of p (a Profiler or ValueAccumulator) and returns its lines. */
   static String[] dump(Object p) {
      PrintStream old = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // Output is caught by swapping System.out; the finally puts it back even when dump throws.
      System.setOut(new PrintStream(buf, true));
      try {
         if (p instanceof Profiler) ((Profiler)p).dump(); else ((ValueAccumulator)p).dump();
      } finally {
         System.setOut(old);
      }
      // \R matches any line break, so the platform's separator doesn't matter.
      return buf.toString().split("\\R");
   }

   @Test public void dumpGivesShareHitsAndTimePerHit() throws Exception {
      Profiler p = new Profiler(3);
      p.enter(0); Thread.sleep(40); p.leave(0);
      for (int i = 0; i < 2; i++) { p.enter(2); Thread.sleep(20); p.leave(2); }
      String[] l = dump(p);
      assertEquals(4, l.length);
      assertEquals("Profiler results>>", l[0]);
      assertEquals("Profiler results<<", l[3]);
      assertTrue(l[1].matches("0= \\S+ hits =1 time per Hit = \\S+"));
      assertTrue(l[2].matches("2= \\S+ hits =2 time per Hit = \\S+"));
      // Split on spaces, index 1 is the slot's share and index 8 its time per hit. The share is
      // the slot's total time over the total of all slots: 40 ms against 2x20 ms gives 50 each.
      // Slot 1 never ran and prints no line.
      String[] a = l[1].split(" "), b = l[2].split(" ");
      double ta = Double.parseDouble(a[8]), tb = Double.parseDouble(b[8]);
      assertTrue(ta >= 40 && tb >= 20);
      assertEquals(100 * ta / (ta + 2 * tb), Double.parseDouble(a[1]), 1e-9);
      assertEquals(100 * 2 * tb / (ta + 2 * tb), Double.parseDouble(b[1]), 1e-9);
   }
}
