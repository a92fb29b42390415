// Stand-in for the application server kernel's metadata exception (the real kernel cannot be had).
package solberel.xml;

/**
 * Signals that metadata could not be read or written.
 */
public class MetaDataException extends Exception {

   public MetaDataException(Throwable cause) {
      super(cause);
   }
}
