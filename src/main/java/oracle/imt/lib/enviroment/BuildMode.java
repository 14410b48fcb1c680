package oracle.imt.lib.enviroment;

/**
 * This class holds all control variables to pull in and out
 * all the different ( quasi-conditional) fragments of code.
 * <br>...so you can have a huge puzzle of different switches
 * and lines across, but I'm not too happy about that.
 */

public final class BuildMode {
   /** Used by RCS tool to 
    * put version information into a built file.
    */
   public static final String RCS_ID = "$Header: /private/source/ade/src/java/lib/enviroment/BuildMode.java,v 1.4 2003/06/13 02:25:31 jdoe Exp $";
   /**
    * Levels rise from none to maximum, so a larger value means more output; code compares against
    * DEBUG_LEVEL, which is fixed when this class is compiled.
    */
   public static final int DEBUG_NONE = 0;
   public static final int DEBUG_FATAL = 1;
   public static final int DEBUG_ERROR = 2;
   public static final int DEBUG_DEBUG = 3;
   public static final int DEBUG_MAXIMUM = 4;
   /* Global debug level for the entire system.*/
   public static final int DEBUG_LEVEL = DEBUG_FATAL;
   public  static final boolean FORCE_GLOBAL=false;
   /**
    * This field is final and null, so no accumulator can be reached through it.
    */
   public static final ValueAccumulator m_accm = null;

}
