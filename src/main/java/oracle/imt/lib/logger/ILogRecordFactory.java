/*
 * Declares how log records are made for a level and an id, plus hooks for a level setting, start,
 * end and meta data output.
 */
package oracle.imt.lib.logger;

/**
 * Creates log records.
 */

public interface ILogRecordFactory {
   public static final String RCS_ID = "$Header: /private/source/ade/src/java/lib/logger/ILogRecordFactory.java,v 1.4 2002/12/12 06:45:53 mpoe Exp $";
   /** Creates meta information*/
   public IStructuredOutput createMetaData();
   public void setLevelAllowed(int level);
   public void doStart();
   /**
    * In SimpleLogFactory, levels below the allowed one get the shared empty record.
    */
   public LogRecord createNewRecord(int level, String id);
   public void doEnd();
}
