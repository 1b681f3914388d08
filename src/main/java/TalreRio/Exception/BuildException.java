/*
 * Unchecked build failure that carries a text message, a cause, or a tag byte rendered as its
 * decimal text.
 */
package TalreRio.Exception;

public class BuildException extends TalreRioException{
    public BuildException(byte tag) {
        super(tag + "");
    }
    
    public BuildException(String errorMsg){
        super(errorMsg);
    }

  public BuildException(Throwable cause) {
    super(cause);
      }

}
