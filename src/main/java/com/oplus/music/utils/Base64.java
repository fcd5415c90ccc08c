package com.oplus.music.utils;

/**
 * The decoder that the music client's encoded action names go through. This build decodes none of
 * them: getDecoder().decode hands the text on as it is written, so the names stay opaque but
 * consistent between sender and receiver (see README, "Encoded strings").
 */
public final class Base64 {
    private static final Decoder DECODER = new Decoder();

    private Base64() {
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static final class Decoder {
        public byte[] decode(String text) {
            return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
