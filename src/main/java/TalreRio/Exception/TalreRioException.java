package TalreRio.Exception;

/**
 * Unchecked, so subclasses need no throws clause on parse and build methods.
 */
public class TalreRioException extends RuntimeException {
  
  public static final String LOGIN_ERROR = "Login error !";
  
	private static final long serialVersionUID = 1L;

	public TalreRioException() {

	}

	public TalreRioException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public TalreRioException(String arg0) {
		super(arg0);
	}

	public TalreRioException(Throwable arg0) {
		super(arg0);
	}

}
