/*
 * Unchecked error for failed reads from the server, with three fixed message strings for the
 * connect, disconnect and bad-message cases that callers can pass to the message constructors.
 */
package TalreRio.Exception;

public class ReadResponseException extends TalreRioException {
  
  public static final String CONNECT_ERROR = "Error connect vith the server !";
  public static final String DISCONNECT_ERROR = "receive message error,disconnect with the server !";
  public static final String RECEIVE_MSG_ERROR = "received wrong message !";
  
  public ReadResponseException() {

  }

  public ReadResponseException(String message, Throwable cause) {
    super(message, cause);
  }

  public ReadResponseException(String message) {
    super(message);
  }

  public ReadResponseException(Throwable cause) {
    super(cause);
  }

}
