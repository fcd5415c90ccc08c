// Stand-in for the OEM wrapper com.oplus.wrapper.media.AudioSystem, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.media;

public class AudioSystem {
    public static boolean isStreamActive(int stream, int inPastMs) {
        return android.media.AudioSystem.isStreamActive(stream, inPastMs);
    }
}
