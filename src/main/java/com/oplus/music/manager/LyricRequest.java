/*
 * Looks up a lyric path for each given PlaylistItem through PlayServiceUtils in execute() and
 * keeps item-to-path pairs for the caller to read once the request is done.
 */
package com.oplus.music.manager;

import com.oplus.music.media.PlaylistItem;
import com.oplus.music.utils.PlayServiceUtils;

import java.util.HashMap;
import java.util.Map;

public class LyricRequest extends Request {

    private PlaylistItem mItems[];
    private Map<PlaylistItem, String> mLyricPaths = new HashMap<PlaylistItem, String>();

    public LyricRequest(PlaylistItem[] items) {
        mItems = items;
    }

    @Override
    public void execute() {
        if (mItems != null) {

            // Items equal by type and ID share one key, so the later lookup replaces the earlier
            // one; a null array leaves the map empty.
            for (PlaylistItem item : mItems) {
                String lyricPath = PlayServiceUtils.getLyricPath(item);
                mLyricPaths.put(item, lyricPath);
            }
        }
    }

    public Map<PlaylistItem, String> getLyricPath() {
        return mLyricPaths;
    }

    public PlaylistItem[] getPlaylistItem() {
        return mItems;
    }
}
