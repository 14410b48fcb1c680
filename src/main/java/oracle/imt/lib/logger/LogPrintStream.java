package oracle.imt.lib.logger;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import oracle.imt.lib.base.Assert;

/**
 * Class defines a special ouytput that is used as a substitute for the
 * standard output streams in case those are bound to the
 * Logger information stream.
 */

public class LogPrintStream extends PrintStream {
    /** Used by RCS tool to put version information into a built file. */
    public static final String RCS_ID
    = "$Header: /private/source/ade/src/java/lib/logger/LogPrintStream.java,v 1.3 2003/01/09 01:35:07 jdoe Exp $";

    private Logger m_logger;
    private int m_loglevel;
    private Object m_ctxSession;

    /**
     * Constructs an object given a Logger
     * @param logger logger receiving the output at the given level
     */
    public LogPrintStream(OutputStream out, Logger logger, int loglevel, Object ctxSession) {
        // out receives only what the PrintStream methods not overridden here send to it.
        super(out);
        // logger must not be null. ctxSession may be null and is attached unchanged to every
        // entry.
        Assert.checkArgNotNull(logger, "logger");
        this.m_logger   = logger;
        this.m_loglevel = loglevel;
        this.m_ctxSession = ctxSession;
    }

    // printing methods
    public void println(Object s) { log(String.valueOf(s)); }
    public void print(Object s) { log(String.valueOf(s)); }

    public void println(char[] s) { log(String.valueOf(s)); }
    public void print(char[] s) { log(String.valueOf(s)); }

    // string methods
    public void print(String s) { log(s); }
    /**
     * print and println act alike: each call becomes one separate log entry, and no line separator
     * is added.
     */
    public void println(String s) { log(s); }

    /**
     * ISO-8859-1 maps each byte to one char and every Java platform must support it, so any bytes
     * decode and the catch is not reached.
     */
    public void write(byte[] buf, int off, int len) {
      try {
         // log data into the data source
         print(new String(buf, off, len, "ISO-8859-1"));
      } catch (UnsupportedEncodingException e) {
      }
    }

    private final void log(String s) {
      IStructuredOutput data = m_logger.logExtended(m_loglevel,
                               "log-print-stream-output", s);
      // logExtended may return null, for example when the message is filtered; nothing more is
      // written in that case.
      if(data != null) {
        data.addField("session-info", m_ctxSession);
        data.done();
      }
    }
}
