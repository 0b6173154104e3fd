/*
 * Decodes H.264 Annex B frames sent from Dart over a MethodChannel and renders them with
 * MediaCodec into a Surface wrapped around a Flutter SurfaceTexture. onMethodCall dispatches
 * "ensureTexture", "decode" and "close"; "decode" first makes sure the texture and Surface exist,
 * optionally drops the codec, then calls decodeFrame. decodeFrame splits the frame into NAL units,
 * caches SPS and PPS, reads the picture size from the SPS, and builds the codec once both
 * parameter sets and the Surface are known. It then queues the other NAL units, draining output
 * after each. All fields are state shared across calls, and width and height
 * also set the texture's buffer size.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Hardware H.264 decoder using Android [MediaCodec].
 *
 * Dart sends Annex B H.264 data over the "ai_mobile/peer_h264" channel. SPS/PPS NAL units are cached
 * from incoming frames and used to configure a decoder that renders into a Surface backed by a
 * Flutter SurfaceTexture, whose texture id is handed back to Dart.
 */
public final class VideoDecoderPlugin implements MethodCallHandler {
    /**
     * ensureTexture creates the SurfaceTexture that the decoder draws into here.
     */
    public final TextureRegistry textureRegistry;

    /**
     * Null until ensureTexture runs and again after "close"; the Surface and textureId are created
     * and cleared together with it.
     */
    public SurfaceTextureEntry textureEntry = null;
    public Surface surface = null;
    /**
     * Set to -1 by the constructor and by "close" to mean no texture; ensureTexture and
     * decodeFrame's return value both test for textureId >= 0.
     */
    public long textureId;
    /**
     * Zero means unknown; width and height are filled from the SPS, from the 720x1280 fallback or
     * from the decoder's output format. Only "close" resets them to zero.
     */
    public int width = 0;
    public int height = 0;

    /**
     * Created lazily by decodeFrame and dropped by releaseDecoder; it is only used when
     * decoderReady is also true.
     */
    public MediaCodec codec = null;
    public boolean decoderReady = false;
    /**
     * True only between building a codec and the end of the next decodeFrame call, so only that
     * call uses the longer output wait.
     */
    public boolean needsFirstFrame = false;

    // SPS/PPS cache (NAL units without start codes).
    public byte[] sps = null;
    public byte[] pps = null;

    /**
     * The channel is not kept in a field; registering this object as its handler is what routes
     * Dart calls to onMethodCall.
     */
    public VideoDecoderPlugin(BinaryMessenger messenger, TextureRegistry textureRegistry) {
        this.textureRegistry = textureRegistry;
        MethodChannel channel = new MethodChannel(messenger, "ai_mobile/peer_h264");
        textureId = -1L;
        channel.setMethodCallHandler(this);
    }

    /**
     * Idempotent: a second call returns the existing id without creating a new texture. If the
     * SurfaceTexture is null it throws, and onMethodCall turns that into an error reply.
     */
    public final long ensureTexture() {
        if (textureEntry != null && textureId >= 0) return textureId;
        SurfaceTextureEntry entry = textureRegistry.createSurfaceTexture();
        SurfaceTexture st = entry.textureWrapper.surfaceTexture();
        if (st == null) throw new NullPointerException();

        // If the size is still unknown, the buffer size is left alone here and set later by
        // decodeFrame once the SPS or the output format gives it.
        if (width > 0 && height > 0) {
            st.setDefaultBufferSize(width, height);
        }

        textureEntry = entry;
        surface = new Surface(st);
        textureId = entry.id;
        return textureId;
    }

    /**
     * keepConfig=true keeps the cached SPS, PPS and size so the next decodeFrame can rebuild the
     * codec without waiting for new parameter sets; false forgets them as well, as "close" does.
     */
    public final void releaseDecoder(boolean keepConfig) {
        // stop and release are guarded separately so that release still runs when stop throws, and
        // the fields are cleared either way.
        try { if (codec != null) codec.stop(); } catch (Exception ignored) {}
        try { if (codec != null) codec.release(); } catch (Exception ignored) {}
        codec = null;
        decoderReady = false;
        needsFirstFrame = false;

        if (!keepConfig) {
            sps = null;
            pps = null;
            width = 0;
            height = 0;
        }
    }

    /**
     * Returns true only when this call rendered at least one picture to the Surface; false covers
     * no NAL units, no codec yet, no free input buffer and no output within the wait.
     */
    public final boolean decodeFrame(byte[] annexBFrame) throws IOException {
        // Split AnnexB into NAL units (start codes stripped).
        ArrayList<byte[]> nals = new ArrayList<>();
        int pos = 0;
        // A start code needs at least four bytes from pos, so a frame shorter than four bytes
        // yields no NAL units and the method returns false.
        while (pos + 3 < annexBFrame.length) {
            int start;
            // The three-byte form is tested first; for 00 00 00 01 the first test fails at pos
            // (third byte is 0), so the four-byte branch matches. For example, 00 00 00 01 67
            // gives start = 4.
            if (annexBFrame[pos] == 0 && annexBFrame[pos + 1] == 0 && annexBFrame[pos + 2] == 1) {
                start = pos + 3;
            } else if (pos + 4 < annexBFrame.length && annexBFrame[pos] == 0 && annexBFrame[pos + 1] == 0
                    && annexBFrame[pos + 2] == 0 && annexBFrame[pos + 3] == 1) {
                start = pos + 4;
            } else {
                // Bytes before the first start code are skipped one at a time and never become
                // part of a NAL unit.
                pos++;
                continue;
            }
            pos = start;
            // Advance to the next start code.
            while (pos + 3 < annexBFrame.length) {
                if (annexBFrame[pos] == 0 && annexBFrame[pos + 1] == 0 && annexBFrame[pos + 2] == 1
                        || pos + 4 < annexBFrame.length && annexBFrame[pos] == 0 && annexBFrame[pos + 1] == 0
                        && annexBFrame[pos + 2] == 0 && annexBFrame[pos + 3] == 1) {
                    break;
                }
                pos++;
            }
            // No further start code: the NAL unit runs to the end of the frame.
            if (pos + 3 >= annexBFrame.length) {
                pos = annexBFrame.length;
            }
            // Back-to-back start codes would give an empty range, which is dropped here.
            if (pos > start) {
                nals.add(Arrays.copyOfRange(annexBFrame, start, pos));
            }
        }
        if (nals.isEmpty()) return false;

        // Cache SPS/PPS.
        for (byte[] nal : nals) {
            if (nal.length == 0) continue;
            // The NAL unit type is the low five bits of the header byte; for example, 0x67 & 0x1F
            // is 7.
            int nt = nal[0] & 0x1F;
            if (nt == 7) { // SPS
                // The raw NAL is cached even when the size parse below fails; a later SPS in any
                // frame replaces it.
                sps = nal;
                // Update dimensions best-effort from SPS.
                Pair dims = null;
                // Reads the H.264 sequence parameter set fields in order only to reach the picture
                // size. Any exception, such as reading past the end, leaves dims null and keeps
                // the previous width and height.
                try {
                    BitReader reader = new BitReader(nal);
                    reader.skipBits(8); // NAL header
                    int profileIdc = reader.readBits(8);
                    // Constraint flags and level, 8 bits each, followed by the parameter set id.
                    reader.skipBits(16);
                    reader.readUnsignedExpGolomb();
                    // Only these profile values carry the chroma format, bit depth and scaling
                    // list fields, so for other profiles the reader goes straight to the frame
                    // number field.
                    if (profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 100
                            || profileIdc == 110 || profileIdc == 118 || profileIdc == 122 || profileIdc == 128
                            || profileIdc == 134 || profileIdc == 244 || profileIdc == 138 || profileIdc == 139) {
                        int chromaFormatIdc = reader.readUnsignedExpGolomb();
                        if (chromaFormatIdc == 3) {
                            reader.readBits(1);
                        }
                        reader.readUnsignedExpGolomb();
                        reader.readUnsignedExpGolomb();
                        reader.skipBits(1);
                        // Skip scaling lists if present.
                        if (reader.readBits(1) == 1) {
                            // With chroma format 3 there are 12 lists, otherwise 8; the first six
                            // lists hold 16 entries and the rest 64.
                            int listCount = chromaFormatIdc != 3 ? 8 : 12;
                            for (int list = 0; list < listCount; list++) {
                                if (reader.readBits(1) == 1) {
                                    int listSize = list < 6 ? 16 : 64;
                                    int nextScale = 8;
                                    int lastScale = 8;
                                    for (int k = 0; k < listSize; k++) {
                                        if (nextScale != 0) {
                                            // Each delta is added mod 256; once a value reaches 0,
                                            // later entries read no more bits and reuse lastScale.
                                            nextScale = (lastScale + reader.readSignedExpGolomb() + 256) % 256;
                                        }
                                        if (nextScale != 0) {
                                            lastScale = nextScale;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    reader.readUnsignedExpGolomb();
                    // Each picture order count type carries a different set of fields, and they
                    // must be read to keep the bit position right; other types carry none.
                    int picOrderCntType = reader.readUnsignedExpGolomb();
                    if (picOrderCntType == 0) {
                        reader.readUnsignedExpGolomb();
                    } else if (picOrderCntType == 1) {
                        reader.skipBits(1);
                        reader.readSignedExpGolomb();
                        reader.readSignedExpGolomb();
                        int cycleLength = reader.readUnsignedExpGolomb();
                        for (int k = 0; k < cycleLength; k++) {
                            reader.readSignedExpGolomb();
                        }
                    }
                    // Reference frame count, then the gaps-allowed flag.
                    reader.readUnsignedExpGolomb();
                    reader.skipBits(1);
                    int widthInMbs = reader.readUnsignedExpGolomb() + 1;
                    int heightInMapUnits = reader.readUnsignedExpGolomb() + 1;
                    int frameMbsOnly = reader.readBits(1);
                    // When frames may be fields, one more flag follows and each map unit covers
                    // two rows of macroblocks (fieldFactor 2 below).
                    if (frameMbsOnly == 0) {
                        reader.skipBits(1);
                    }
                    reader.skipBits(1);
                    int cropLeft;
                    int cropRight;
                    int cropTop;
                    int cropBottom;
                    if (reader.readBits(1) == 1) {
                        cropLeft = reader.readUnsignedExpGolomb();
                        cropRight = reader.readUnsignedExpGolomb();
                        cropTop = reader.readUnsignedExpGolomb();
                        cropBottom = reader.readUnsignedExpGolomb();
                    } else {
                        cropBottom = 0;
                        cropLeft = 0;
                        cropRight = 0;
                        cropTop = 0;
                    }
                    int fieldFactor = frameMbsOnly == 0 ? 2 : 1;
                    // Crop offsets count 2 pixels across and 2*fieldFactor rows down. Example:
                    // width field 119 and height field 67 with frames only and bottom crop 4 give
                    // 120*16 = 1920 and 68*16 - 4*2 = 1080.
                    int spsWidth = widthInMbs * 16 - (cropLeft + cropRight) * 2;
                    int spsHeight = heightInMapUnits * 16 * fieldFactor - (cropTop + cropBottom) * 2 * fieldFactor;
                    // Sizes under 16 in either direction are taken as a failed parse and ignored.
                    if (spsWidth >= 16 && spsHeight >= 16) {
                        dims = new Pair(spsWidth, spsHeight);
                    }
                } catch (Exception ignored) {}
                if (dims != null) {
                    width = ((Number) dims.first).intValue();
                    height = ((Number) dims.second).intValue();
                    // If the texture already exists it is resized now, so a new SPS changes the
                    // buffer size even while a codec is running.
                    if (textureEntry != null) {
                        SurfaceTexture st = textureEntry.textureWrapper.surfaceTexture();
                        if (st != null) st.setDefaultBufferSize(width, height);
                    }
                }
            } else if (nt == 8) { // PPS
                pps = nal;
            }
        }

        // Snapshot of the config taken before releaseDecoder, and written back after it.
        byte[] spsCopy = sps;
        byte[] ppsCopy = pps;
        Surface surf = surface;

        // Without both parameter sets and the Surface no codec can be built, so frames that arrive
        // before them are dropped and return false.
        if (spsCopy != null && ppsCopy != null && surf != null) {
            int resolvedWidth = width;
            int resolvedHeight = height;
            if (resolvedWidth < 16 || resolvedHeight < 16) {
                // Fallback if parser fails.
                resolvedWidth = 720;
                resolvedHeight = 1280;
                // The fallback is stored, so later frames reuse it until an SPS parse or an output
                // format change replaces it.
                width = resolvedWidth;
                height = resolvedHeight;
            }

            // A codec is only built when none is ready; a new SPS or PPS on a running codec
            // updates the cache but is not applied until "decode" with reset=true or "close"
            // releases it.
            if (!decoderReady || codec == null) {
                releaseDecoder(true);
                sps = spsCopy;
                pps = ppsCopy;
                width = resolvedWidth;
                height = resolvedHeight;
                if (textureEntry != null) {
                    SurfaceTexture st = textureEntry.textureWrapper.surfaceTexture();
                    if (st != null) st.setDefaultBufferSize(width, height);
                }

                MediaFormat fmt = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                // SPS and PPS go to the codec only as csd-0 and csd-1, which is why the loop below
                // skips those NAL types.
                fmt.setByteBuffer("csd-0", ByteBuffer.wrap(NalUtils.withStartCode(spsCopy)));
                fmt.setByteBuffer("csd-1", ByteBuffer.wrap(NalUtils.withStartCode(ppsCopy)));

                MediaCodec c = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                // Output goes to the Surface, so releaseOutputBuffer with render=true is what
                // draws a picture into the Flutter texture.
                try {
                    c.configure(fmt, surf, null, 0);
                    c.start();
                } catch (RuntimeException e) {
                    // A codec that cannot be configured or started is released, not leaked.
                    c.release();
                    throw e;
                }
                codec = c;
                decoderReady = true;
                needsFirstFrame = true;
            }
        }

        if (codec == null || !decoderReady) {
            return false;
        }

        // A newly started decoder is given more time for its first output than later frames.
        long waitUs = needsFirstFrame ? 250_000 : 40_000; // 250ms then 40ms
        boolean produced = false;

        for (byte[] nal : nals) {
            int nt = nal.length == 0 ? -1 : nal[0] & 0x1F;
            // Deliver only SPS/PPS via CSD; avoid feeding config NALUs as media samples.
            if (nt == 7 || nt == 8) continue;

            byte[] data = NalUtils.withStartCode(nal);
            // Waits up to 50 ms for an input buffer; if none becomes free, this NAL unit is
            // skipped without retry.
            int index = codec.dequeueInputBuffer(50_000);
            if (index >= 0) {
                ByteBuffer inBuf = codec.getInputBuffer(index);
                if (inBuf != null) {
                    inBuf.clear();
                    inBuf.put(data);
                    // NAL type 5 is an IDR slice.
                    int flags = (nt == 5) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    // The presentation time is the wall-clock time in microseconds (nanoTime/1000)
                    // at queueing, not a time taken from the stream.
                    codec.queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000, flags);

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    long deadline = System.nanoTime() + (waitUs * 1000);
                    int outIndex = codec.dequeueOutputBuffer(info, waitUs);
                    // Drains output after each queued NAL. Try-again keeps polling in 20 ms steps
                    // until the deadline, but only while nothing has rendered yet. A format change
                    // or a real buffer polls again with no wait, and any other index ends the
                    // loop.
                    while (true) {
                        if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            if (!produced && System.nanoTime() < deadline) {
                                outIndex = codec.dequeueOutputBuffer(info, 20_000);
                                continue;
                            }
                        } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat outFmt = codec.getOutputFormat();
                            // The decoder's reported size replaces the SPS size, and the texture
                            // is resized to match, so the size returned to Dart follows the actual
                            // output.
                            int outWidth = outFmt.getInteger(MediaFormat.KEY_WIDTH);
                            if (outWidth > 0) width = outWidth;
                            int outHeight = outFmt.getInteger(MediaFormat.KEY_HEIGHT);
                            if (outHeight > 0) height = outHeight;
                            if (textureEntry != null) {
                                SurfaceTexture st = textureEntry.textureWrapper.surfaceTexture();
                                if (st != null) st.setDefaultBufferSize(width, height);
                            }
                            outIndex = codec.dequeueOutputBuffer(info, 0);
                            continue;
                        } else if (outIndex >= 0) {
                            // Empty buffers and codec-config buffers are released without drawing
                            // and do not count as a rendered picture.
                            boolean render = info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0;
                            codec.releaseOutputBuffer(outIndex, render);
                            if (render) produced = true;
                            outIndex = codec.dequeueOutputBuffer(info, 0);
                            continue;
                        }
                        break;
                    }
                }
            }
        }

        // Cleared even when nothing rendered, so only the first call after building a codec uses
        // the long wait.
        needsFirstFrame = false;
        return produced && textureId >= 0 && width > 0 && height > 0;
    }

    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            // Replies with a map holding textureId; failures such as a null SurfaceTexture come
            // back as "texture_failed".
            case "ensureTexture": {
                try {
                    long id = ensureTexture();
                    result.success(Collections.singletonMap("textureId", id));
                } catch (Exception e) {
                    result.error("texture_failed", e.getMessage(), null);
                }
                break;

            }
            case "decode": {
                // The Dart side must send the frame bytes as "data"; a null or empty array is
                // rejected before any decoder work.
                byte[] data = (byte[]) call.argument("data");
                if (data == null || data.length == 0) {
                    result.error("bad_args", "data required", null);
                    break;
                }
                // Compared with true, so a missing or null "reset" argument counts as false.
                boolean reset = Objects.areEqual(call.argument("reset"), true);
                try {
                    // The texture and Surface must exist before decodeFrame, since the codec is
                    // only built when the Surface is non-null.
                    ensureTexture();
                    if (reset) {
                        // Keeps the cached config, so the codec is rebuilt within this same
                        // decodeFrame call when an SPS and PPS are known.
                        releaseDecoder(true);
                    }
                    boolean ok = decodeFrame(data);
                    // A null reply means no picture was rendered by this call; it is not an error.
                    if (!ok) {
                        result.success(null);
                    } else {
                        Map out = Maps.mapOf(
                                new Pair("textureId", textureId),
                                new Pair("width", width),
                                new Pair("height", height));
                        result.success(out);
                    }
                } catch (Exception e) {
                    result.error("decode_failed", e.getMessage(), null);
                }
                break;
            }
            case "close": {
                // The codec is released before the Surface it renders into, and the cached config
                // and size are cleared too.
                releaseDecoder(false);
                try {
                    if (surface != null) surface.release();
                } catch (Exception ignored) {}
                surface = null;
                try {
                    if (textureEntry != null) textureEntry.release();
                } catch (Exception ignored) {}
                textureEntry = null;
                // Resetting to -1 lets the next ensureTexture create a fresh texture and Surface.
                textureId = -1;
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
        }
    }
}
