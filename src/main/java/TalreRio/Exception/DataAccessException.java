/*
 * Signals a data-access failure, carrying only its message up to TalreRioException.
 */
package TalreRio.Exception;

public class DataAccessException extends TalreRioException {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String errorMsg) {
		super(errorMsg);
	}
}
