package oracle.imt.lib.stream;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads big-endian data from an input stream.
 */
public class DataInStream extends DataInputStream {
   public DataInStream(InputStream in) {
      super(in);
   }
}
