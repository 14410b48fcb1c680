package oracle.imt.lib.logger;

import java.util.Dictionary;

/**
 * Interface defines data storing and retrieval methods.
 * <br>
 * The interface is to be used in two ways: as write/read
 * output or as a writable and streamed input
 * respectively.
 * <br>An implementation for the interface
 * owns the data itself or to be attached to a real output stream.
 */

public interface IStructuredOutput {
   /** RCS information */
   public static final String RCS_ID
   = "$Header: /private/source/ade/src/java/lib/logger/IStructuredOutput.java,v 1.3 2003/01/04 03:22:02 jdoe Exp $";
   /** Method add a field to the stream.
    * @param key - unique key stored in the object.
    * @param o - value related to the key.
    */
   public void addField(final Object key, final Object o);

   /** Adds primitive int value to stream.
    * @param key - unique key stored in the object.
    * @param d -  primitive data int assigned to the key.
    */
   public void addField(final Object key, final int d);

   /** Adds primitive long value to the stream.
    * @param key - unique key stored in the object.
    * @param d -  primitive data long assigned to the key.
    */
   public void addField(final Object key, final long d);

   /** An extended method for adding a field to stream with
    * properties in a dictionary in form of key/value pair.
    * @param key - unique key stored in the object.
    * @param o - value related to the key.
    * @param props - dictionary with properties from the key and
    * specific implementation of streams.
    */
   public void addFieldExt(final Object key, final Object o,
                           final Dictionary props);

   /** Adds nested level  to the current stream.
    * <br>The method returns reference structureed output stream
    * to add to.
    * <br>Once the nested structures to be closed,
    * the done method(see below) must be called.
    * @param key - unique key stored in the object.
    * @param props - dictionary with properties from the key and
    * specific implementation of streams.
    */
   public IStructuredOutput addNestedLevel(final Object key,
                                           final Dictionary props);

   /** Adds typed nested level  to the current stream.
    * <br>An implementation might chose to switch to different stream
    * type (e.g. with different format)
    * or to different data
    * depending on the type provided.
    * <br>The method returns reference structureed output stream
    * to add the data to.
    * <br>When done with the nested level call done
    * method needs to be called.
    * @param key - unique key stored in the object.
    * @param type - type of the nested level.
    */
   public IStructuredOutput addTypedLevel(final Object key, final String type);

   /** Adds typed nested level  to the current stream.
    * <br>An implementation might chose to switch to different stream
    * type (e.g. with different format)
    * or to different data
    * depending on the type provided.
    * <br>The method returns reference structureed output stream.
    * <br>done method needs to be called.
    * @param key - unique key stored in the object.
    * @param type - type of the nested level.
    * @param props - the dictionary with properties for use at
    * at the internal level.
    */
   public IStructuredOutput addTypedLevel(final Object key, final String type,
                                          final Dictionary props);

   /** Puts raw text to the level of nesting.
    */
   public void putText(final String txt);

   /** Puts prepared output to the level of nesting.
    */
   public void putRaw(final String data);

   /** Indicates end of structured output.
    */
   public void done();
}
