/*
 * The reply handed to MethodCallHandler.onMethodCall; ReplyResult is the form that takes it.
 */
package unnamed;

public interface Result {
}
