// Stand-in for the OEM wrapper com.oplus.wrapper.media.AudioPlaybackConfiguration, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.media;

public class AudioPlaybackConfiguration {
    private final android.media.AudioPlaybackConfiguration mTarget;

    public AudioPlaybackConfiguration(android.media.AudioPlaybackConfiguration target) {
        mTarget = target;
    }

    public boolean isActive() {
        return mTarget.isActive();
    }
}
