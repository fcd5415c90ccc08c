/*
 * Holds an ordered list of PlaylistItem entries and converts it to and from a compact text form
 * and a Parcel. The text form writes each item as "type,id;", with both numbers in hexadecimal
 * written least significant digit first. playlistToReverseHex and reverseHexToPlaylist are the two
 * directions, built on longToReverseHex and reverseHexToLong. Parcelling writes the items as a
 * typed list, which the Parcel constructor rebuilds through PlaylistItem.CREATOR.
 */
package com.oplus.music.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.oplus.music.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class Playlist implements Parcelable {
    private static final String TAG = "Playlist";
    private static final String LIST_REVERSE_HEX_SPLIT = ";";
    private static final String ITEM_REVERSE_HEX_SPLIT = ",";
    /**
     * Upper-case digits only; reverseHexToLong stops at anything else, including lower-case
     * letters.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
            'E', 'F'};
    private List<PlaylistItem> mPlaylist = null;

    public Playlist() {
        mPlaylist = new ArrayList<PlaylistItem>();
    }

    /**
     * Emits hex digits from the lowest nibble upward, e.g. 300 (0x12C) gives "C21"; zero and
     * negative values all give "0", so a type of -1 decodes back as 0.
     */
    private static String longToReverseHex(long number) {
        String reverseHex = null;

        if (number <= 0) {
            reverseHex = "0";
        } else {
            StringBuilder sb = new StringBuilder();
            long tmp = number;

            while (tmp > 0) {
                int tail = (int) (tmp & 0xF);
                tmp = tmp >> 4;
                sb.append(HEX_DIGITS[tail]);
            }

            reverseHex = sb.toString();
        }

        return reverseHex;
    }

    public static String playlistToReverseHex(Playlist playlist) {
        String reverseHex = null;

        // Null or empty playlists give null rather than an empty string, and null items are
        // skipped; type 1 with ID 300 yields "1,C21;".
        if (playlist != null && playlist.size() > 0) {
            StringBuilder sb = new StringBuilder();
            PlaylistItem[] items = playlist.getPlaylistItems();

            for (PlaylistItem item : items) {
                if (item != null) {
                    sb.append(longToReverseHex(item.getType()));
                    sb.append(ITEM_REVERSE_HEX_SPLIT);
                    sb.append(longToReverseHex(item.getID()));
                    sb.append(LIST_REVERSE_HEX_SPLIT);
                }
            }

            reverseHex = sb.toString();
        }

        return reverseHex;
    }

    private static long reverseHexToLong(String reverseHex) {
        long number = 0;

        if (reverseHex != null) {

            // Walks from the last character back, shifting in one nibble each step: "C21" gives 1,
            // then 16+2=18, then 288+12=300; null input gives 0.
            for (int i = reverseHex.length() - 1; i >= 0; --i) {
                number = number << 4;
                int c = reverseHex.charAt(i);
                int dec = 0;

                if (c >= '0' && c <= '9') {
                    dec = c - '0';
                } else if (c >= 'A' && c <= 'F') {
                    dec = c - 'A' + 10;
                } else {
                    // Stops scanning at the first character, read from the end, that is not 0-9 or
                    // A-F.
                    break;
                }

                number += dec;
            }
        }

        return number;
    }

    public static Playlist reverseHexToPlaylist(String reverseHex) {
        Playlist playlist = null;

        if (reverseHex != null) {
            // split drops trailing empty strings, so the ";" after the last item adds no entry; an
            // empty input still yields one empty piece and thus an empty Playlist, while null
            // input returns null.
            String[] splitListStrings = reverseHex.split(LIST_REVERSE_HEX_SPLIT);

            if (splitListStrings != null && splitListStrings.length > 0) {
                playlist = new Playlist();

                for (String splitListString : splitListStrings) {

                    if (splitListString != null) {
                        String splitItemStrings[] = splitListString.split(ITEM_REVERSE_HEX_SPLIT);

                        // Pieces with fewer than two comma-separated parts are skipped; any parts
                        // after the second are ignored.
                        if (splitItemStrings != null && splitItemStrings.length >= 2) {
                            int type = (int) reverseHexToLong(splitItemStrings[0]);
                            long id = reverseHexToLong(splitItemStrings[1]);
                            playlist.addPlaylistItem(new PlaylistItem(type, id));
                        }
                    }
                }
            }
        }

        return playlist;
    }

    public void addPlaylistItem(PlaylistItem item) {
        mPlaylist.add(item);
    }

    public void addPlaylistItem(int location, PlaylistItem item) {
        mPlaylist.add(location, item);
    }

    public void clear() {
        mPlaylist.clear();
    }

    /**
     * Shallow copy: the new list holds the same PlaylistItem objects.
     */
    public Playlist copy() {
        Playlist copy = new Playlist();

        if (mPlaylist != null) {
            int size = mPlaylist.size();

            for (int i = 0; i < size; i++) {
                copy.addPlaylistItem(mPlaylist.get(i));
            }
        }

        return copy;
    }

    public String dumpInfo() {
        StringBuilder sb = new StringBuilder();

        try {

            for (int i = 0; i < mPlaylist.size(); i++) {
                sb.append(mPlaylist.get(i).dumpInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;

        // Equal when both have the same size and every position holds an equal item, compared from
        // the end. A null item in the other playlist makes them unequal, and two empty playlists
        // are equal.
        if (o != null && o instanceof Playlist) {
            Playlist playlist = (Playlist) o;

            if (playlist.size() == size()) {
                int i;

                if (size() != 0) {

                    for (i = size() - 1; i >= 0; i--) {
                        PlaylistItem one = playlist.getPlaylistItem(i);

                        if (one == null || one.equals(mPlaylist.get(i)) == false) {
                            break;
                        }
                    }

                    // i only reaches -1 when the loop ran to completion without a mismatch.
                    if (i == -1) {
                        equal = true;
                    }
                } else {
                    equal = true;
                }
            }
        }

        return equal;
    }

    public long[] getItemIDs() {
        long itemIDs[] = new long[size()];

        for (int i = 0; i < size(); ++i) {
            itemIDs[i] = mPlaylist.get(i).getID();
        }

        return itemIDs;
    }

    /**
     * Out-of-range indexes log a warning and return null instead of throwing.
     */
    public PlaylistItem getPlaylistItem(int index) {
        PlaylistItem playlistItem = null;

        if (index >= 0 && index < mPlaylist.size()) {
            playlistItem = mPlaylist.get(index);
        } else {
            MyLog.w(TAG, String.format("getPlaylistItem() index is out of bound. index=%s, size=%s", index, size()));
        }

        return playlistItem;
    }

    public PlaylistItem[] getPlaylistItems() {
        PlaylistItem items[] = new PlaylistItem[size()];

        for (int i = 0; i < size(); i++) {
            items[i] = mPlaylist.get(i);
        }

        return items;
    }

    /**
     * Returns false for an out-of-range index and also when the removed entry was null.
     */
    public boolean removePlaylistItem(int index) {
        PlaylistItem playlistItem = null;

        if (index >= 0 && index < mPlaylist.size()) {
            playlistItem = mPlaylist.remove(index);
        } else {
            MyLog.e(TAG, "removePlaylistItem() location is out of bound.");
        }

        return playlistItem != null;
    }

    public int size() {
        return mPlaylist.size();
    }

    @Override
    public String toString() {
        return dumpInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with createTypedArrayList in the Parcel constructor, which reads the
        // items back with PlaylistItem.CREATOR.
        dest.writeTypedList(mPlaylist);
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {

        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public Playlist(Parcel source) {
        mPlaylist = source.createTypedArrayList(PlaylistItem.CREATOR);
    }
}
