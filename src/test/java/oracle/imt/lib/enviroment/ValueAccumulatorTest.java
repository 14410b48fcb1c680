/*
 * Sums values per name in a fixed number of slots: b's 2 and 3 give 5 in slot 0, ahead of a, which
 * came second.
 */
package oracle.imt.lib.enviroment;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ValueAccumulatorTest {
   @Test public void sumsPerEventInFirstSeenOrder() {
      ValueAccumulator v = new ValueAccumulator(2);
      v.add2Value("b", 2);
      v.add2Value("a", 4);
      v.add2Value("b", 3);
      assertArrayEquals(new String[] {"ValueAccumulator results>>", "0= b, 5", "1= a, 4",
         "ValueAccumulator results<<"}, ProfilerTest.dump(v));
   }

   /**
    * A second name with only one slot throws ArrayIndexOutOfBoundsException.
    */
   @Test(expected = ArrayIndexOutOfBoundsException.class) public void capsEventCount() {
      ValueAccumulator v = new ValueAccumulator(1);
      v.add2Value("a", 1);
      v.add2Value("b", 1);
   }
}
