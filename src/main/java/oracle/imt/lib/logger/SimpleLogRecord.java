/*
 * Collects the fields of one log record through setters. On done, it prints a line with the id and
 * message, then the stack trace of any stored throwable, to the stream given at construction. A
 * helper builds an elapsed-time stamp measured from a start time shared by the whole class.
 */
package oracle.imt.lib.logger;

import java.io.PrintStream;
import java.util.Vector;

import oracle.imt.lib.base.GlobalDate;

/**
 * SimpleLogRecord is an implementation class for LogRecord.
 * It will be used for transparent logging.
 */

public class SimpleLogRecord extends LogRecord {
    /** Used by RCS tool to put version information */
    public static final String RCS_ID
    = "$Header: /private/source/ade/src/java/lib/logger/SimpleLogRecord.java,v 1.5 2003/06/11 02:36:53 jdoe Exp $";

/** global debug levels are defined in {@link oracle.imt.lib.enviroment.BuildMode} */
   private static final int DEBUG_NONE=oracle.imt.lib.enviroment.BuildMode.DEBUG_NONE;
   private static final int DEBUG_FATAL=oracle.imt.lib.enviroment.BuildMode.DEBUG_FATAL;
   private static final int DEBUG_ERROR=oracle.imt.lib.enviroment.BuildMode.DEBUG_ERROR;
   private static final int DEBUG_DEBUG=oracle.imt.lib.enviroment.BuildMode.DEBUG_DEBUG;
   private static final int DEBUG_MAXIMUM=oracle.imt.lib.enviroment.BuildMode.DEBUG_MAXIMUM;
   private static final int DEBUG_LEVEL=oracle.imt.lib.enviroment.BuildMode.DEBUG_LEVEL;

   protected String m_id;
   protected String m_raw;
   protected int m_level;
   protected Throwable m_thrown;
   protected String m_msg;
   /**
    * Grows by one with each addObject call and starts with room for one element.
    */
   protected final Vector m_objects=new Vector(1);
   protected PrintStream m_out;
   protected String m_sourcePackageName, m_sourceClassName;
   protected GlobalDate m_globalDate;
   protected int m_errorNumber;

    /**
     * Maps the severity values 300 to 1000 to lower-case names; any other value, such as 600,
     * gives "default".
     */
    private final static String severityToString(final int sev) {
      switch (sev){
         case 300  : return "finest";
         case 400  : return "finer";
         case 500  : return "fine";
         case 700  : return "config";
         case 800  : return "info";
         case 900  : return "warning";
         case 1000 : return "severe";
         default   : return "default";
      }
   }

   /** Creates new SimpleLogRecord with the specified id
   */
   public SimpleLogRecord(final String id, final PrintStream out) {
      this.m_out=out;
      m_id = id;
   }

   public void setRawData(final String raw) {
      m_raw = raw;
   }

   public void setLevel(final int lev) {
      m_level = lev;
   }

   public void setThrowable(final Throwable thrown) {
      m_thrown=thrown;
   }

   public void setTextMessage(final String msg) {
      m_msg=msg;
   }

   public void addObject(final Object o) {
      m_objects.addElement(o);
   }

   public void setSource(final String pkg, final String cls) {
      m_sourcePackageName = pkg;
      m_sourceClassName = cls;
   }

   public void setGlobalDate(final GlobalDate gd) {
      m_globalDate = gd;
   }

   public void setErrorId(final int err) {
      m_errorNumber = err;
   }

   /**
    * Left-pads the decimal form of val with zeros up to digits characters, so 7 with 2 digits
    * gives 07; longer numbers are kept whole.
    */
   private final StringBuffer convertValue(long val, final int digits) {
      StringBuffer res=new StringBuffer(digits);
      res.append(val);
      while(res.length()<digits) res.insert(0,'0');
      return res;
   }

   /**
    * Set once when the class is initialised, so every record's stamp measures the time since then.
    */
   static private final long m_startTime=System.currentTimeMillis();

   /**
    * Splits the elapsed milliseconds into minutes, seconds and milliseconds, so 125042 ms gives
    * 02:05.042; minutes do not wrap at 60 and can run past two digits.
    */
   private final StringBuffer getTimeStamp() {
      long time=System.currentTimeMillis()-m_startTime;
      StringBuffer res=new StringBuffer(20);
      long minutes=time/(60*1000);
      int seconds=(int)(time/1000)%60;
      int mseconds=(int)time%1000;
      res.append(convertValue(minutes,2));
      res.append(':');
      res.append(convertValue(seconds,2));
      res.append('.');
      res.append(convertValue(mseconds,3));
      return res;
   }

   /**
    * Prints "id > message", or only the message when id is null; a null message prints as null.
    * Always returns null, so callers get no nested output.
    */
   public IStructuredOutput done() {
      m_out.println((m_id!=null?m_id+" > ":"")+m_msg);
      if(m_thrown != null)
         m_thrown.printStackTrace(m_out);
      return null;
   }
}
