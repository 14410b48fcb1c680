/*
 * Declares two string accessors for an object: its name and its string form.
 */
package oracle.imt.lib.logger;

public interface INamed {
   public static final String RCS_ID = "$Header: /private/source/ade/src/java/lib/logger/INamed.java,v 1.1 2002/06/19 01:11:19 rroe Exp $";
  public String getName();
  public String getAsString();
}
