/*
 * The engine's side of the channels: it routes the calls sent to a channel name to the handler
 * registered under that name. The engine that loads the plug-in implements it.
 */
package unnamed;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodCallHandler handler);
}
