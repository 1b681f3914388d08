package TalreRio.Exception;

public class WriteRequestException extends TalreRioException {
  
  /**
   * The no-argument form leaves the message null; unchecked like its parent.
   */
  public WriteRequestException() {

  }

  public WriteRequestException(String arg0, Throwable arg1) {
    super(arg0, arg1);
  }

  public WriteRequestException(String arg0) {
    super(arg0);
  }

  public WriteRequestException(Throwable arg0) {
    super(arg0);
  }

}
