package TalreRio.Exception;

public class ParseException extends TalreRioException{
    /**
     * Message is the tag in decimal; unchecked through TalreRioException.
     */
    public ParseException(byte tag) {
        super(tag + "");
    }
    
    public ParseException(String errorMsg){
        super(errorMsg);
    }
}
