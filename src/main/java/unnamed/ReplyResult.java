/*
 * Keeps the reply to one method call for the caller that made it: a success value, an error with
 * its code, message and details, or the mark that the method is not implemented.
 */
package unnamed;

public final class ReplyResult implements Result {
    public Object value;
    public String errorCode;
    public String errorMessage;
    public Object errorDetails;
    public boolean notImplemented;

    @Override
    public void success(Object value) {
        this.value = value;
    }

    @Override
    public void error(String code, String message, Object details) {
        this.errorCode = code;
        this.errorMessage = message;
        this.errorDetails = details;
    }

    @Override
    public void notImplemented() {
        this.notImplemented = true;
    }
}
