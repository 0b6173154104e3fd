/*
 * The plug-in's job as the engine drives it, every slice of a frame queued, then the SPS size
 * parse, the start-code split and a frame that comes before any parameter set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class VideoDecoderPluginTest {
    private final PeerH264Example.Messenger messenger = new PeerH264Example.Messenger();
    private final VideoDecoderPlugin plugin = new VideoDecoderPlugin(messenger, new FlutterRenderer());

    @Test
    public void decodesFramesSentOverTheChannel() {
        assertEquals(Collections.singletonMap("textureId", 0L), messenger.send("ensureTexture", null).value);
        Map<?, ?> picture = (Map<?, ?>) messenger.send("decode", Collections.singletonMap("data", PeerH264Example.FIRST_FRAME)).value;
        assertEquals("{textureId=0, width=640, height=480}", String.valueOf(picture));
        assertEquals(picture, messenger.send("decode", Collections.singletonMap("data", PeerH264Example.SECOND_FRAME)).value);
        ReplyResult noData = messenger.send("decode", Collections.emptyMap());
        assertEquals("bad_args", noData.errorCode);
        assertEquals("data required", noData.errorMessage);
        assertTrue(messenger.send("seek", null).notImplemented);
        assertNull(messenger.send("close", null).value);
        assertEquals(Collections.singletonMap("textureId", 1L), messenger.send("ensureTexture", null).value);
    }

    @Test
    public void queuesEverySliceOfAFrame() throws Exception {
        List<Integer> queued = new ArrayList<>();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            queued.add(in.get(4) & 0x1F);
            out.put(in);
        }));
        plugin.ensureTexture();
        // The first slice's picture comes out at once; the second slice must still be queued.
        assertTrue(plugin.decodeFrame(PeerH264Example.bytes("00 00 00 01 67 42 00 1E F4 05 01 EC 80"
                + " 00 00 00 01 68 CE 38 80 00 00 00 01 65 88 84 21 A0 00 00 00 01 65 B8 04 21 A0")));
        assertEquals(Arrays.asList(5, 5), queued);
    }

    @Test
    public void readsPictureSizeFromSps() throws Exception {
        // Frame cropping: 120x68 macroblocks less 4 bottom crop units of 2 rows.
        plugin.decodeFrame(sps("01000010 00000000 00011110" + ue(0) + ue(0) + ue(2) + ue(1) + "0"
                + ue(119) + ue(67) + "1 1 1" + ue(0) + ue(0) + ue(0) + ue(4) + "0 1"));
        assertSize(1920, 1080);
        // Fields: each of the 15 map units covers two rows of macroblocks, after one more flag.
        plugin.decodeFrame(sps("01001101 00000000 00011110" + ue(0) + ue(0) + ue(2) + ue(1) + "0"
                + ue(39) + ue(14) + "0 1 1 0 0 1"));
        assertSize(640, 480);
        // High profile: chroma format 3 with its flag, bit depths, and scaling lists 0 and 6 that
        // end at their first delta.
        plugin.decodeFrame(sps("01100100 00000000 00101000" + ue(0) + ue(3) + "1" + ue(0) + ue(0) + "0 1"
                + "1" + ue(16) + "00000" + "1" + ue(16) + "00000"
                + ue(0) + ue(2) + ue(1) + "0" + ue(79) + ue(44) + "1 1 0 0 1"));
        assertSize(1280, 720);
        // Cut short before the size: the old size stays.
        plugin.decodeFrame(sps("01000010 00000000 00011110" + ue(0) + ue(0) + ue(2)));
        assertSize(1280, 720);
    }

    @Test
    public void splitsOnThreeAndFourByteStartCodes() throws Exception {
        byte[] frame = PeerH264Example.bytes("FF 00 00 01 67 42 00 1E F4 05 01 EC 80 00 00 00 01 68 CE 38 80 00 00 01 65 88");
        plugin.decodeFrame(frame);
        assertArrayEquals(PeerH264Example.bytes("67 42 00 1E F4 05 01 EC 80"), plugin.sps);
        assertArrayEquals(PeerH264Example.bytes("68 CE 38 80"), plugin.pps);
    }

    @Test
    public void frameBeforeParameterSetsRepliesNull() {
        ReplyResult reply = messenger.send("decode", Collections.singletonMap("data", PeerH264Example.SECOND_FRAME));
        assertNull(reply.errorCode);
        assertNull(reply.value);
        assertFalse(plugin.decoderReady);
    }

    private void assertSize(int width, int height) {
        assertEquals(width + "x" + height, plugin.width + "x" + plugin.height);
    }

    private static String ue(int value) {
        String code = Integer.toBinaryString(value + 1);
        return "0".repeat(code.length() - 1) + code;
    }

    /** An SPS NAL unit in Annex B form from the bits after its header; spaces are ignored. */
    private static byte[] sps(String bits) {
        bits = bits.replace(" ", "");
        byte[] frame = new byte[5 + (bits.length() + 7) / 8];
        frame[3] = 1;
        frame[4] = 0x67;
        for (int i = 0; i < bits.length(); i++) {
            frame[5 + i / 8] |= (bits.charAt(i) - '0') << (7 - i % 8);
        }
        return frame;
    }
}
