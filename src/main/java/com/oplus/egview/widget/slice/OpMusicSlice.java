/*
 * Shows the current media track on the always-on display slice and marks the slice active only
 * while music is playing. A media observer registered on the view group's invoke callback feeds
 * metadata and playback state into onPrimaryMetadataOrStateChanged, which stores them and rebuilds
 * the shared SliceObject through updateInfo before notifying the listener. isActive combines the
 * enable flags, a media-session notification check and the playing flag. startListening and
 * stopListening add and remove the observer at most once each, tracked by mHasAddMetadataCallBack.
 */
package com.oplus.egview.widget.slice;

import android.content.Context;
import android.media.MediaMetadata;
import android.text.TextUtils;

import com.oplus.egview.R;
import com.oplus.egview.util.ReflectionUtils;
import com.oplus.uxenginelib.IMediaObserver;

import ralneRia.compat.SysApiCompat;

public class OpMusicSlice extends OpSlice {
    private static final String KEY_MUSIC_INFO_ENABLED =
            "aod_smart_display_music_info_enabled";

    /**
     * True while the observer is registered, so repeated startListening calls add it only once and
     * stopListening only removes what was added.
     */
    private boolean mHasAddMetadataCallBack;
    private IMediaObserver mMediaObserver =  new IMediaObserver() {
        @Override
        public void onDataChange(MediaMetadata mediaMetadata, int state) {
            onPrimaryMetadataOrStateChanged(mediaMetadata, state);
        }
    };
    /**
     * Runs after the OpSlice constructor but before initWithFeature can attach a view group, so
     * getInvokeCallback returns null here and this starts as null until the observer reports.
     */
    private MediaMetadata mMediaMetadata = getMediaMetadata();
    private boolean mIsPlaying;
    private boolean mMusicEnabled;

    public OpMusicSlice(Context context, OnActiveSliceChangeListener listener) {
        super(context, listener);
        // Read once at construction; the default 1 means an absent setting counts as enabled.
        mMusicEnabled = (1 == SysApiCompat.getSystemIntForUserOrDefault(context.getContentResolver(),
                KEY_MUSIC_INFO_ENABLED, 1 , SysApiCompat.getMyUserId()));
    }

    private MediaMetadata getMediaMetadata() {
        if (getInvokeCallback() != null) {
            Object result = ReflectionUtils.methodInvoke(getInvokeCallback(),
                        "invokeNotifyHelperMethod", new Class[]{String.class, Object[].class},
                        "getMediaMetadata", null);
            // Any other result, including null, falls through to a null return.
            if (result instanceof MediaMetadata) {
                return (MediaMetadata) result;
            }
        }
        return null;
    }

    private boolean hasMediaSessionNotification() {
        if (getInvokeCallback() != null) {
            Object result = ReflectionUtils.methodInvoke(getInvokeCallback(),
                    "invokeNotifyHelperMethod", new Class[]{String.class, Object[].class},
                    "hasMediaSessionNotification", null);
            // A missing callback or a non-Boolean result is treated as no notification.
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        }
        return false;
    }

    private void onPrimaryMetadataOrStateChanged(MediaMetadata mediaMetadata, int state) {
        mMediaMetadata = mediaMetadata;
        // 3 = playing, 6 = buffering (PlaybackState values)
        mIsPlaying = (state == 3)
                || (state == 6);
        updateInfo();
    }

    private void updateInfo() {
        // With no metadata the slice is cleared to icon -1 with null title and artist.
        int icon = -1;
        String title = null;
        String artist = null;
        if (mMediaMetadata != null) {
            icon = R.drawable.op_aod_slice_music;
            title = mMediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            artist = mMediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            if (TextUtils.isEmpty(title)) {
                title = "Unknown";
            }
            // An artist such as "  " passes isEmpty but trims to length 0, so it also becomes
            // "Unknown artist".
            if (TextUtils.isEmpty(artist) || artist.trim().length() == 0) {
                artist = "Unknown artist";
            }
        }
        // The listener is notified on every change, even when the slice goes from filled to
        // cleared.
        mSliceInfo.update(icon, title, artist, null);
        if (mListener != null) {
            mListener.onActiveSliceChanged();
        }
    }

    @Override
    public boolean isActive() {
        // True only with both enable flags on, a media-session notification present and the last
        // reported state 3 or 6.
        return isEnabled() && hasMediaSessionNotification() && mIsPlaying;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && mMusicEnabled;
    }

    @Override
    protected void startListening() {
        if (!isEnabled()) {
            return;
        }

        // If no callback is attached yet the flag stays false, so a later call can still register.
        if (!mHasAddMetadataCallBack && getInvokeCallback() != null) {
            ReflectionUtils.methodInvoke(getInvokeCallback(), "addMediaListener",
                    new Class[] {Object.class}, mMediaObserver);
            mHasAddMetadataCallBack = true;
        }
    }

    @Override
    protected void stopListening() {
        if (mHasAddMetadataCallBack && getInvokeCallback() != null) {
            // The flag is cleared before removal, so a second stopListening does nothing.
            mHasAddMetadataCallBack = false;
            ReflectionUtils.methodInvoke(getInvokeCallback(), "removeMediaListener");
        }
    }

}
