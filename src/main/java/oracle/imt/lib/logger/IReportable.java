package oracle.imt.lib.logger;

/**
 * Interface defines state reporting operation by an object
 * to a structured output.
 */

public interface IReportable {
   /** RCS information. */
   public static final String RCS_ID = "$Header: /private/source/ade/src/java/lib/logger/IReportable.java,v 1.3 2002/12/05 04:04:55 tlee Exp $";
   /** A structured class collaborator MUST report its internal data into
       structured output stream.
       @param data state output stream of type {@link IStructuredOutput}.
   */
   public void reportState(IStructuredOutput data);  
}
