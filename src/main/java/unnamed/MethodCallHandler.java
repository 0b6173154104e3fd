/*
 * Receives the method calls sent over a MethodChannel; the handler registered for a channel gets
 * each call together with the Result that its reply goes to.
 */
package unnamed;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
