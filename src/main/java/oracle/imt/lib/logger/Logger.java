package oracle.imt.lib.logger;

/**
 * Writes log entries through the records that its factory makes.
 */
public class Logger {
   private ILogRecordFactory m_factory;

   public Logger(ILogRecordFactory factory) {
      m_factory = factory;
   }

   public IStructuredOutput logExtended(int level, String id, String text) {
      LogRecord record = m_factory.createNewRecord(level, id);
      record.setLevel(level);
      record.setTextMessage(text);
      return record.done();
   }
}
