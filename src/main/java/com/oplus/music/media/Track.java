/*
 * Holds one song's metadata, its local file, lyric and thumbnail paths, remote URLs, playback
 * window and sizes, and implements TrackInterface with plain field accessors. Identity is the
 * track ID alone: equals and hashCode ignore every other field. writeToParcel and the Parcel
 * constructor move sixteen fields in one fixed order. getBitrates() builds a list from a
 * comma-terminated string.
 */
package com.oplus.music.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Track implements TrackInterface, Parcelable {
    /**
     * Default for the three IDs; unlike PlaylistItem, the unknown ID here is 0, not -1.
     */
    public static final int UNKNOWN_ID = 0;
    protected Context mContext = null;
    protected String mAbsolutePath = null;
    protected String mLyricPath = null;
    protected String mTrackThumbPath = null;
    protected String mTrackName = null;
    protected String mAlbumName = null;
    protected String mArtistName = null;
    protected long mTrackID = UNKNOWN_ID;
    protected long mAlbumID = UNKNOWN_ID;
    protected long mArtistID = UNKNOWN_ID;
    /**
     * Start and end of the playback window; getDuration() subtracts the start from the end.
     */
    protected long mStartPos = 0;
    protected long mEndPos = 0;

    protected String mTrackThumbUrl = null;
    protected String mLyricUrl = null;
    protected String mBitrate = null;
    /**
     * Comma-terminated list of bitrates that getBitrates() parses; it is not parcelled.
     */
    protected String mBitrates = null;
    /**
     * Result list reused by getBitrates() and cleared on each call; setBitrates() swaps in the
     * caller's list.
     */
    private List<String> bitrates = new ArrayList<>();

    protected String mSongUrl = null;

    protected long mCachingSize = 0;
    protected long mFileSize = 0;

    public Track() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other.
     */
    public Track(Parcel source) {
        mTrackID = source.readLong();
        mAlbumID = source.readLong();
        mArtistID = source.readLong();
        mStartPos = source.readLong();
        mEndPos = source.readLong();
        mAbsolutePath = source.readString();
        mLyricPath = source.readString();
        mTrackThumbPath = source.readString();
        mTrackName = source.readString();
        mAlbumName = source.readString();
        mArtistName = source.readString();
        mTrackThumbUrl = source.readString();
        mLyricUrl = source.readString();
        mSongUrl = source.readString();
        mCachingSize = source.readLong();
        mFileSize = source.readLong();
    }

    @Override
    public String dumpInfo() {
        StringBuilder sb = new StringBuilder();
        // Leaves out the song URL, the bitrates and the two sizes.
        sb.append(String.format("mAbsolutePath = %s\n", mAbsolutePath));
        sb.append(String.format("mLyricPath = %s\n", mLyricPath));
        sb.append(String.format("mTrackThumbPath = %s\n", mTrackThumbPath));
        sb.append(String.format("mTrackName = %s\n", mTrackName));
        sb.append(String.format("mAlbumName = %s\n", mAlbumName));
        sb.append(String.format("mArtistName = %s\n", mArtistName));
        sb.append(String.format("mTrackID = %s\n", mTrackID));
        sb.append(String.format("mAlbumID = %s\n", mAlbumID));
        sb.append(String.format("mArtistID = %s\n", mArtistID));
        sb.append(String.format("mStartPos = %s\n", mStartPos));
        sb.append(String.format("mEndPos = %s\n", mEndPos));
        sb.append(String.format("mTrackThumbUrl = %s\n", mTrackThumbUrl));
        sb.append(String.format("mLyricUrl = %s\n", mLyricUrl));
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (obj != null && obj instanceof Track) {
            // Two tracks with the same ID are equal even if every other field differs, and
            // hashCode folds the same ID, so equal tracks hash alike.
            isEqual = ((Track) obj).mTrackID == mTrackID;
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        return (int) (mTrackID ^ (mTrackID >>> 32));
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    @Override
    public long getAlbumID() {
        return mAlbumID;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    @Override
    public long getArtistID() {
        return mArtistID;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getBitrate() {
        return mBitrate;
    }

    public List<String> getBitrates() {
        // Clears the list already handed out by an earlier call, so callers holding that list see
        // it change.
        if(bitrates != null) {
            bitrates.clear();
        }
        // Null or empty input returns the empty list.
        if(mBitrates == null || mBitrates.isEmpty()) {
            return bitrates;
        }
        String temp = mBitrates;
        // Each value must be followed by a comma: "128,320," gives ["128", "320"].
        while(temp.length()>0) {
            int end = temp.indexOf(",");
            String bitrate = temp.substring(0, end);
            bitrates.add(bitrate);
            temp = temp.substring(end+1, temp.length());
        }
        return bitrates;
    }

    @Override
    public long getCachingSize() {
        return mCachingSize;
    }

    @Override
    public long getDuration() {
        // E.g. a start of 1000 and an end of 5000 give 4000.
        return mEndPos - mStartPos;
    }

    @Override
    public long getEndPos() {
        return mEndPos;
    }

    @Override
    public long getFileSize() {
        return mFileSize;
    }

    public String getLyricPath() {
        return mLyricPath;
    }

    @Override
    public String getLyricUrl() {
        return mLyricUrl;
    }

    @Override
    public String getSongUrl() {
        return mSongUrl;
    }

    public long getStartPos() {
        return mStartPos;
    }

    @Override
    public long getTrackID() {
        return mTrackID;
    }

    public String getTrackName() {
        return mTrackName;
    }

    public String getTrackThumbPath() {
        return mTrackThumbPath;
    }

    @Override
    public String getTrackThumbUrl() {
        return mTrackThumbUrl;
    }

    /**
     * Always false for this class.
     */
    public boolean isOnline() {
        return false;
    }

    public void setAbsolutePath(String absolutePath) {
        mAbsolutePath = absolutePath;
    }

    @Override
    public void setAlbumID(long albumID) {
        mAlbumID = albumID;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    @Override
    public void setArtistID(long artistID) {
        mArtistID = artistID;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public void setBitrate(String bitrate) {
        mBitrate = bitrate;
    }

    /**
     * Replaces the result list itself; getBitrates() later clears and refills whatever list was
     * set here.
     */
    public void setBitrates(List<String> bitrates) {
        this.bitrates = bitrates;
    }

    public void setEndPos(long endPos) {
        mEndPos = endPos;
    }

    public void setLyricPath(String lyricPath) {
        mLyricPath = lyricPath;
    }

    @Override
    public void setLyricUrl(String lyricUrl) {
        mLyricUrl = lyricUrl;
    }

    @Override
    public void setSongUrl(String songUrl) {
        mSongUrl = songUrl;
    }

    public void setStartPos(long startPos) {
        mStartPos = startPos;
    }

    @Override
    public void setTrackID(long trackID) {
        mTrackID = trackID;
    }

    public void setTrackName(String trackName) {
        mTrackName = trackName;
    }

    public void setTrackThumbPath(String trackThumbPath) {
        mTrackThumbPath = trackThumbPath;
    }

    @Override
    public void setTrackThumbUrl(String thumbUrl) {
        mTrackThumbUrl = thumbUrl;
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
        // Writes 16 fields: five longs, nine strings, then the caching and file sizes. mBitrate,
        // mBitrates, the bitrate list and mContext are not sent, so a rebuilt Track has them at
        // their defaults.
        dest.writeLong(mTrackID);
        dest.writeLong(mAlbumID);
        dest.writeLong(mArtistID);
        dest.writeLong(mStartPos);
        dest.writeLong(mEndPos);
        dest.writeString(mAbsolutePath);
        dest.writeString(mLyricPath);
        dest.writeString(mTrackThumbPath);
        dest.writeString(mTrackName);
        dest.writeString(mAlbumName);
        dest.writeString(mArtistName);
        dest.writeString(mTrackThumbUrl);
        dest.writeString(mLyricUrl);
        dest.writeString(mSongUrl);
        dest.writeLong(mCachingSize);
        dest.writeLong(mFileSize);
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {

        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

}
