package oracle.imt.lib.enviroment;

import java.io.PrintStream;

/**
 * Used for debugging purpose only.
 * <br>It will collect execution time for specific segments of the code.
 */
public final class Profiler {
   /** Used by RCS tool to put version information */
   public static final String RCS_ID = "$Header: /private/source/ade/src/java/lib/enviroment/Profiler.java,v 1.1 2002/06/19 01:11:18 rroe Exp $";

   /** global debug levels are defined in {@link BuildMode} */
   private static final int DEBUG_NONE=BuildMode.DEBUG_NONE;
   private static final int DEBUG_FATAL=BuildMode.DEBUG_FATAL;
   private static final int DEBUG_ERROR=BuildMode.DEBUG_ERROR;
   private static final int DEBUG_DEBUG=BuildMode.DEBUG_DEBUG;
   private static final int DEBUG_MAXIMUM=BuildMode.DEBUG_MAXIMUM;
   private static final int DEBUG_LEVEL=BuildMode.DEBUG_LEVEL;

   // Counter values for each profiler event
   private long m_counters[];
   // Records start time prior to event
   private long m_starts[];
   // Records hit count for each event
   private long m_hits[];

   /**
    * Each of the three arrays has one slot per event, so event numbers must run from 0 to
    * counts-1.
    */
   Profiler(final int counts) {
      m_counters = new long[counts];
      m_starts = new long[counts];
      m_hits = new long[counts];
   }

   /** The method marks the beginning of an event. */
   public final void enter(final int n) {
      // An out-of-range event number prints a stack trace and is otherwise ignored, so the caller
      // never sees the exception.
      try {
         m_starts[n] = System.currentTimeMillis();
      } catch (ArrayIndexOutOfBoundsException aiof_ex) {
         aiof_ex.printStackTrace();
      }
   }

   /** The method must be called at the end of an event
      to store the current system time and compute the time 
      spent in the scope of the event.*/
   public final void leave(final int n) {
      // Pairs with enter for the same n. Calling enter twice before leave overwrites the start
      // time, so events cannot nest with themselves.
      try {
         m_counters[n] += System.currentTimeMillis() - m_starts[n];
         m_hits[n]++;
      } catch (ArrayIndexOutOfBoundsException aiof_ex) {
         aiof_ex.printStackTrace();
      }
   }

   /** Outputs the collected statistics in the specified
    * output stream and for specified event.*/
   public final void dumpLine(PrintStream out, int i) {
      // This is the percentage of all event time, e.g. 250 ms out of a 1000 ms total gives 25.0. A
      // zero total makes the result NaN.
      double val = m_counters[i] * 100;

      val /= getTotal();
      double timePerHit = (double)m_counters[i]  / (double)m_hits[i];
      out.println(i + "= " + val + " hits =" + m_hits[i] +
                  " time per Hit = " + timePerHit);
   }

   // Returns the total time spent in all events
   private final long getTotal() {
      long res = 0;
      for(int i = 0; i < m_counters.length; i++)
         res += m_counters[i];
      return res;
   }

   /**
    * Outputs the statistics for all events on the screen.
    */
   public final void dump() {
      System.out.println("Profiler results>>");
      // Events without hits are skipped, so dumpLine never divides by a zero hit count from here.
      for(int i = 0; i < m_counters.length; i++)
         if(m_hits[i] > 0)
            dumpLine(System.out, i);
      System.out.println("Profiler results<<");
   }

   /**
    * start and stop keep this total separately from the per-event counters; getTotal does not
    * include it.
    */
   private long m_total;
   private long m_start;

   /** Started the overall statistics. */
   public final void start() {
      m_start = System.currentTimeMillis();
   }

   /** Stopped the overall statistics. */
   public final void stop() {
      m_total += System.currentTimeMillis() - m_start;
   }
}
