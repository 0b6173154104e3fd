/*
 * The reply handed to MethodCallHandler.onMethodCall: a success value, an error with its code,
 * message and details, or the mark that the method is not implemented. ReplyResult keeps it.
 */
package unnamed;

public interface Result {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
