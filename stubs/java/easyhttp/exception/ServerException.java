package easyhttp.exception;

/**
 * Stand-in for the HTTP library's ServerException (RxEasyHttp): a non-zero code and the message
 * the server answered with.
 */
public class ServerException extends RuntimeException {
    private final int errCode;

    public ServerException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
