/*
 * Unchecked base for this program's errors, extending RuntimeException so callers need not declare
 * it; LOGIN_ERROR is a shared message text.
 */
package TalreRio.Exception;

public class TalreRioException extends RuntimeException {
  
  public static final String LOGIN_ERROR = "Login error !";
  
	private static final long serialVersionUID = 1L;

	public TalreRioException() {

	}

	public TalreRioException(String message, Throwable cause) {
		super(message, cause);
	}

	public TalreRioException(String message) {
		super(message);
	}

	public TalreRioException(Throwable cause) {
		super(cause);
	}

}
