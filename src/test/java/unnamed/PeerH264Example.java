/*
 * Does the engine's and Dart's part for VideoDecoderPlugin and no more: a FlutterRenderer, a
 * messenger that keeps the handler of each channel, and the calls Dart would send over
 * "ai_mobile/peer_h264". Run: mvn -B -q test -Dtest=PeerH264Example
 */
package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeerH264Example {
    /** SPS (baseline, 640x480), PPS and IDR slice, then one more slice, in Annex B form. */
    static final byte[] FIRST_FRAME = bytes("00 00 00 01 67 42 00 1E F4 05 01 EC 80 00 00 00 01 68 CE 38 80"
            + " 00 00 00 01 65 88 84 21 A0");
    static final byte[] SECOND_FRAME = bytes("00 00 00 01 41 9A 22 4C");

    /** The engine's messenger: each channel's handler, and calls sent to it as Dart sends them. */
    static final class Messenger implements BinaryMessenger {
        final Map<String, MethodCallHandler> handlers = new HashMap<>();

        @Override
        public void setMessageHandler(String channel, MethodCallHandler handler) {
            handlers.put(channel, handler);
        }

        ReplyResult send(String method, Map<String, Object> arguments) {
            ReplyResult reply = new ReplyResult();
            handlers.get("ai_mobile/peer_h264").onMethodCall(new MethodCall(method, arguments), reply);
            return reply;
        }
    }

    static byte[] bytes(String hex) {
        String[] parts = hex.trim().split(" +");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    static String show(ReplyResult reply) {
        if (reply.notImplemented) return "not implemented";
        if (reply.errorCode != null) return "error " + reply.errorCode + " \"" + reply.errorMessage + "\"";
        return "success " + reply.value;
    }

    @Test
    public void run() {
        Messenger messenger = new Messenger();
        new VideoDecoderPlugin(messenger, new FlutterRenderer());
        Map<String, Object> first = new HashMap<>();
        first.put("data", FIRST_FRAME);
        Map<String, Object> second = new HashMap<>();
        second.put("data", SECOND_FRAME);

        System.out.println("ensureTexture -> " + show(messenger.send("ensureTexture", null)));
        System.out.println("decode SPS+PPS+IDR -> " + show(messenger.send("decode", first)));
        System.out.println("decode slice -> " + show(messenger.send("decode", second)));
        System.out.println("decode without data -> " + show(messenger.send("decode", new HashMap<>())));
        System.out.println("seek -> " + show(messenger.send("seek", null)));
        System.out.println("close -> " + show(messenger.send("close", null)));
        System.out.println("ensureTexture -> " + show(messenger.send("ensureTexture", null)));
    }
}
