package oracle.imt.lib.enviroment;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ValueAccumulators is used for accumulating values from
 * different points in the code and summing them.
 * <br>It is non-synchronized and to be used lightly.
 */
public final class ValueAccumulator {
   /** RCS inforamtion */
   public static final String RCS_ID = "$Header: /private/source/ade/src/java/lib/enviroment/ValueAccumulator.java,v 1.1 2002/06/19 01:11:18 rroe Exp $";
   /**
    * Maps each event key to its slot in m_data. Slots are handed out in first-seen order.
    */
   private final Hashtable m_table=new Hashtable(100);
   private int [] m_data;
   private int m_last;

   /** global debug levels are defined in {@link BuildMode} */
   private static final int DEBUG_NONE=BuildMode.DEBUG_NONE;
   private static final int DEBUG_FATAL=BuildMode.DEBUG_FATAL;
   private static final int DEBUG_ERROR=BuildMode.DEBUG_ERROR;
   private static final int DEBUG_DEBUG=BuildMode.DEBUG_DEBUG;
   private static final int DEBUG_MAXIMUM=BuildMode.DEBUG_MAXIMUM;
   private static final int DEBUG_LEVEL=BuildMode.DEBUG_LEVEL;

   /**
    * num caps the number of distinct events. Adding the event after that throws
    * ArrayIndexOutOfBoundsException.
    */
   ValueAccumulator(final int num) {
      m_data=new int[num];
   }

   /** Adds a value to the specific event.
    * @param event - stands for the event name 
    * @param val - stands for value to add.
    */
   public void add2Value(final Object event, final int val) {
      Object found=m_table.get(event);
      if(found==null) {
         // New keys take the next index, so the indices in use are always 0 to m_last-1 with no
         // gaps.
         found=new Integer(m_last++);
         m_table.put(event,found);
      }
      m_data[((Integer)found).intValue()]+=val;
   }

   /** Find an event bound to specified index.*/
   public Object findName(final int i) {
      // This scans every key linearly, so dump costs time proportional to the square of the event
      // count.
      for(Enumeration e=m_table.keys();e.hasMoreElements();) {
         Object name=e.nextElement();
         if(((Integer)m_table.get(name)).intValue()==i)
            return name;
      }
      // Returns null when no event is bound to index i.
      return null;
   }

   /** Dumps the formatted statistic. */
   public void dump() {
      System.out.println("ValueAccumulator results>>");
      for(int i=0; i<m_last; i++) {
         System.out.println(i+"= "+findName(i)+", "+m_data[i]);
      }
      System.out.println("ValueAccumulator results<<");
   }
}
