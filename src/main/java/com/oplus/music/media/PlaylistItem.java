/*
 * Identifies one playlist entry by a source type and an ID, with value equality on both fields, so
 * items work as HashMap keys and compare in Playlist.equals. It parcels the type, then the ID, and
 * the Parcel constructor reads them back in that order.
 */
package com.oplus.music.media;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistItem implements Parcelable {
    private static final String TAG = "PlaylistItem";
    /**
     * Type codes: -1 unknown, 0 local, positive values remote sources; isOnline() relies on this
     * ordering.
     */
    public static final int ITEM_TYPE_UNKNOWN = -1;
    public static final int ITEM_TYPE_LOCAL = 0;
    public static final int ITEM_TYPE_REMOTE_BAIDU = 1;
    public static final int ITEM_TYPE_REMOTE_XIAMI = 2;
    public static final int UNKNOWN_ID = -1;

    private int mItemType;
    private long mItemID;

    public PlaylistItem(int itemType, long itemID) {
        mItemType = itemType;
        mItemID = itemID;
    }

    private PlaylistItem() {
        mItemType = ITEM_TYPE_UNKNOWN;
        mItemID = UNKNOWN_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: int type first, then long ID.
        dest.writeInt(mItemType);
        dest.writeLong(mItemID);
    }

    public static final Parcelable.Creator<PlaylistItem> CREATOR = new Parcelable.Creator<PlaylistItem>() {

        @Override
        public PlaylistItem createFromParcel(Parcel source) {
            return new PlaylistItem(source);
        }

        @Override
        public PlaylistItem[] newArray(int size) {
            return new PlaylistItem[size];
        }

    };

    public PlaylistItem(Parcel source) {
        mItemType = source.readInt();
        mItemID = source.readLong();
    }

    public String dumpInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(String.format("mItemType=%s, mItemID=%s", mItemType, mItemID));
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;

        if (o != null && o instanceof PlaylistItem) {
            PlaylistItem item = (PlaylistItem) o;

            if (item.getType() == mItemType && item.getID() == mItemID) {
                equal = true;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Combines the type with the ID's high and low 32 bits, matching equals; e.g. type 1 with
        // ID 5 gives 31 + 5 = 36.
        return 31 * mItemType + (int) (mItemID ^ (mItemID >>> 32));
    }

    public long getID() {
        return mItemID;
    }

    public int getType() {
        return mItemType;
    }

    /**
     * True only for types above 0, so the unknown type -1 counts as not online.
     */
    public boolean isOnline() {
        return mItemType > ITEM_TYPE_LOCAL;
    }

    @Override
    public String toString() {
        return dumpInfo();
    }

}
