/*
 * Declares the accessors that Track implements for a song's paths, remote URLs, names, IDs,
 * playback window, sizes and bitrates, plus isOnline() and dumpInfo().
 */
package com.oplus.music.media;

import java.util.List;

/**
 * 歌曲接口
 */
public interface TrackInterface {

    public String getLyricUrl();

    public String getLyricPath();

    public String getTrackThumbUrl();

    public String getTrackThumbPath();

    public void setLyricUrl(String url);

    public void setTrackThumbUrl(String url);

    public void setLyricPath(String lyricPath);

    public void setTrackThumbPath(String trackThumbPath);

    public String getAbsolutePath();

    public void setAbsolutePath(String absolutePath);

    public String getTrackName();

    public void setTrackName(String trackName);

    /**
     * 获取专辑ID
     */
    public long getAlbumID();

    public void setAlbumID(long albumID);

    /**
     * 获取专辑名称
     */
    public String getAlbumName();

    public void setAlbumName(String albumName);

    public long getArtistID();

    public void setArtistID(long artistID);

    public String getArtistName();

    public void setArtistName(String artistName);

    /**
     * Track's equals and hashCode depend on this ID only.
     */
    public long getTrackID();

    public void setTrackID(long trackID);

    /**
     * In Track, getDuration() is getEndPos() minus getStartPos().
     */
    public long getStartPos();

    /**
     * 设置歌曲开始播放的时间点
     */
    public void setStartPos(long startPos);

    public long getEndPos();

    /**
     * 设置歌曲结束播放的时间点
     */
    public void setEndPos(long endPos);

    /**
     * 获取歌曲播放的时长
     */
    public long getDuration();

    /**
     * 获取网络歌曲的大小
     */
    public long getFileSize();

    /**
     * 获取网络歌曲的缓冲大小
     */
    public long getCachingSize();

    /**
     * 获取歌曲的比特率
     */
    public String getBitrate();

    /**
     * Track keeps this single value apart from the list that getBitrates() returns.
     */
    public void setBitrate(String bitrate);

    /**
     * 获取歌曲的比特率集合
     *
     * @return null, 或者比特率
     */
    public List<String> getBitrates();

    /**
     * In Track, the list set here becomes the one that getBitrates() clears and refills on its
     * next call.
     */
    public void setBitrates(List<String> bitrates);

    /**
     * 是否在线歌曲
     * 
     * @return false:本地歌曲 true:网络歌曲
     */
    public boolean isOnline();

    /**
     * 打印当前歌曲信息到字符串
     */
    public String dumpInfo();

    /**
     * Track parcels the song URL but leaves it out of dumpInfo().
     */
    public String getSongUrl();

    public void setSongUrl(String songUrl);

}
