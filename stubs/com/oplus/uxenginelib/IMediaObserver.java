/*
 * Stand-in for the AOD host contract interface of the same name (com.oplus.uxenginelib), which the
 * AOD service ships and no registry serves; written from its callers in com.oplus.egview and com.oplus.aodimpl.
 */
package com.oplus.uxenginelib;

import android.media.MediaMetadata;

/** Told the playing media and its playback state. */
public interface IMediaObserver {

    void onDataChange(MediaMetadata metadata, int playbackState);
}
