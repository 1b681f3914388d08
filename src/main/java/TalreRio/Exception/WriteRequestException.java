/*
 * Unchecked error for failed request writes, offering the same four constructor forms as its
 * TalreRioException parent.
 */
package TalreRio.Exception;

public class WriteRequestException extends TalreRioException {
  
  public WriteRequestException() {

  }

  public WriteRequestException(String message, Throwable cause) {
    super(message, cause);
  }

  public WriteRequestException(String message) {
    super(message);
  }

  public WriteRequestException(Throwable cause) {
    super(cause);
  }

}
