package com.soldanor.ls_client;

/**
  Exception for errors returned by the server, with a description built
  from the error code.
 */
public class PushServerException extends Exception {

  private int errorCode;

  /**
    @param code error code
   */
  public PushServerException(int code) {
    super(a(code, null));
    errorCode = code;
  }

  /**
    @param code error code
    @param msgAdd an additional message to describe the error.
   */
  public PushServerException(int code, String msgAdd) {
    super(a(code, msgAdd));
    errorCode = code;
  }

  /**
    @param code error code
    @param cause the exception that triggered the server error.
   */
  public PushServerException(int code, java.lang.Throwable cause) {
    // The cause must not be null, since its message is appended to the description.
    super(a(code, cause.getMessage()), cause);
    errorCode = code;
  }

  /**
    Build an error description from the error code and possibly an additional
    message.

    @param code error code
    @param msgAdd additional information about the error.
    @return a full description of the error.
   */
  public static String a(int code, String msgAdd) {
    // Zero, negative codes and codes past the end of c all fall back to "Unspecified error". For
    // example, code 8 gives "Session not found", and code 8 with "x" gives "Session not found: x".
    String errorMsg = c[0];
    if (code > 0 && code < c.length) {
      errorMsg = c[code];
    }

    if (msgAdd != null) {
      errorMsg += ": " + msgAdd;
    }

    return errorMsg;
  }

  /**
    The default messages associated to the error codes
   */
  public final static String[] c = {"Unspecified error",
                                    "Wrong table number",
                                    "Wrong item number",
                                    "Wrong number of fields",
                                    "Answer was interrupted",
                                    "Incorrect answer",
                                    "No answer",
                                    "Unexpected answer",
                                    "Session not found",
                                    "Server refusal",
                                    "No data from server",
                                    "No more answer from server",
                                    "Unexpected error",
                                    "Wrong message sequence or progressive number",
                                    "Maximum frequency cannot be set"
  };

}
