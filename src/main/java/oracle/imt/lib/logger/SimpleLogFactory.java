package oracle.imt.lib.logger;

import java.io.PrintStream;

/**
 * Creates simple log records printed to a stream.
 */

public class SimpleLogFactory implements ILogRecordFactory {
   /** Used by RCS tool to put version information into a built file. */
   public static final String RCS_ID=
   "$Header: /private/source/ade/src/java/lib/logger/SimpleLogFactory.java,v 1.3 2002/12/12 06:44:22 mpoe Exp $";
   /**
    * A single shared record is handed out for every request whose level is filtered.
    */
   private static final LogRecord m_emptyRecord=LogRecord.EMPTY_RECORD;

   private PrintStream m_out;

   /**
    * Integer.MIN_VALUE lets every level through; the constructor overwrites it.
    */
   private int m_levelAllowed = Integer.MIN_VALUE;

   public SimpleLogFactory(PrintStream ps, int levelType) {
      m_out = ps;
      m_levelAllowed = levelType;
  } 

   public void setLevelAllowed(int lvl) {
      m_levelAllowed=lvl;
   }

   public LogRecord createNewRecord(int level, String type) {
      // A level equal to the allowed level passes. Lower levels get the shared empty record, never
      // null.
      if(level>=m_levelAllowed)
         return new SimpleLogRecord(type, m_out);
      else
         return m_emptyRecord;
   }

   public void doStart() { }

   public IStructuredOutput createMetaData() {
      return null;
   }

   public void doEnd() { }
}
