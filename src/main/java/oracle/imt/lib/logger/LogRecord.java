package oracle.imt.lib.logger;

import oracle.imt.lib.base.GlobalDate;

/**
 * The class doesn't need to write anything in the datasource
 * itself but it provides a simple interface to make writing
 * of data.
 * <br> The methods of the class are mapped directly to
 * the IStructuredOutput
 */

public abstract class LogRecord {
   /** Used by RCS tool to put version information into a built file. */
   public static final String RCS_ID = "$Header: /private/source/ade/src/java/lib/logger/LogRecord.java,v 1.4 2003/01/16 04:20:52 tlee Exp $";

   /** Sets the level of the record */
   public abstract void setLevel(int level);

   /** Sets message printed out for the logg record */
   public abstract void setTextMessage(String msg);

   /** If any package and classe correspond to the context.
    */
   public abstract void setSource(String pkg, String cls);

   /** Sets time in global format.
    */
   public abstract void setGlobalDate(GlobalDate date);

   /** Sets records in same format as are stored per user into system logs.
    */
   public abstract void setRawData(String text);

   /** Sets a Throwable that has been caught.
    */
   public abstract void setThrowable(Throwable throwable);

   /** Adds an object to the table of parameter objects to
    * construct the final print-out.
    */
   public abstract void addObject(Object obj);

   /** After all calls to add... methods, the user might terminate by this call.
    */
   public abstract IStructuredOutput done();

   /**
    * A dummy LogRecord class
    */
   public static final LogRecord EMPTY_RECORD = new LogRecord() {
      // Every setter discards its input and done returns null. Callers can use this record
      // unconditionally when a level is filtered out, but they must accept a null result from
      // done.
      public void setLevel(int level) { }
      public void setTextMessage(String msg) { }
      public void setSource(String pkg, String cls) { }
      public void setGlobalDate(GlobalDate date) { }
      public void setRawData(String text) { }
      public void setThrowable(Throwable throwable) { }
      public void addObject(Object obj) { }
      public IStructuredOutput done() { return null; }
   };
}
