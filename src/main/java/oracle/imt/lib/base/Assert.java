/*
 * Throws IllegalArgumentException naming the argument when a required argument is null.
 */
package oracle.imt.lib.base;

/**
 * Argument checks.
 */
public final class Assert {
   public static void checkArgNotNull(Object arg, String name) {
      if (arg == null)
         throw new IllegalArgumentException(name + " must not be null");
   }
}
