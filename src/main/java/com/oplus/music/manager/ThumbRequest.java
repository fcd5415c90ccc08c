/*
 * Resolves a thumbnail path for each given PlaylistItem through PlayServiceUtils.getTrackThumbPath
 * in execute(), logging the array and its length. It stores item-to-path pairs that getThumbPath()
 * returns after the request completes.
 */
package com.oplus.music.manager;

import com.oplus.music.media.PlaylistItem;
import com.oplus.music.utils.MyLog;
import com.oplus.music.utils.PlayServiceUtils;

import java.util.HashMap;
import java.util.Map;

import ralneRia.util.TextBuilder;

public class ThumbRequest extends Request {
    private static final String TAG = "ThumbRequest";
    private PlaylistItem mItems[];
    private Map<PlaylistItem, String> mThumbPaths = new HashMap<PlaylistItem, String>();

    public ThumbRequest(PlaylistItem[] items) {
        mItems = items;
    }

    @Override
    public void execute() {
        MyLog.v(TAG, TextBuilder.start("ThumbRequest, mItems=").append(mItems).toString());

        // A null array skips the lookup and leaves the map empty; items equal by type and ID
        // collapse into one key, and the last lookup wins.
        if (mItems != null) {
            MyLog.v(TAG, TextBuilder.start("ThumbRequest, mItems.length=").append(mItems.length).toString());

            for (PlaylistItem item : mItems) {
                String thumbPath = PlayServiceUtils.getTrackThumbPath(item);
                mThumbPaths.put(item, thumbPath);
            }
        }
    }

    public PlaylistItem[] getPlaylistItem() {
        return mItems;
    }

    /**
     * Returns the map itself, not a copy, so it should be read only after execute() has finished.
     */
    public Map<PlaylistItem, String> getThumbPath() {
        return mThumbPaths;
    }
}
