package TalreRio.Exception;

/**
 * Checked, unlike the TalreRioException family; callers must catch or declare it.
 */
public class MessageParserException extends Exception {
    public MessageParserException(String message) {
        super(message);
        
    }

}
