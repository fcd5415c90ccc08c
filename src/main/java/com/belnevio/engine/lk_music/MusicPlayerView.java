package com.belnevio.engine.lk_music;

import com.belnevio.engine.lk_command.ButtonElement;
import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.GroupElement;
import com.belnevio.engine.lk_view.ImageElementView;
import com.belnevio.engine.lk_view.TextElementView;

import ralneRia.clock.ThemeEngine;
import ralneRia.element.EngineHost;
import ralneRia.host.WidgetBitmap;
import ralneRia.host.WidgetHost;

/**
 * The MusicControl tag: a group whose buttons named music_prev, music_next, music_play and
 * music_pause drive the host's player, and whose children named music_display, music_track,
 * music_artist (Text) and music_album_cover (Image) show what MusicBridge hands over. The track
 * values also go to the variables "name.key" (saveSetting).
 */
public class MusicPlayerView extends GroupElement implements ButtonElement.ButtonListener {
    public static final String BUTTON_PREV = "music_prev";
    public static final String BUTTON_NEXT = "music_next";
    public static final String BUTTON_PLAY = "music_play";
    public static final String BUTTON_PAUSE = "music_pause";
    public static final String TEXT_DISPLAY = "music_display";
    public static final String TEXT_TRACK = "music_track";
    public static final String TEXT_ARTIST = "music_artist";
    public static final String IMAGE_ALBUM_COVER = "music_album_cover";

    private boolean mPlaying;
    private final java.util.ArrayList<ButtonElement> mMusicButtons = new java.util.ArrayList<>();

    public MusicPlayerView(ThemeEngine engine) {
        super(engine);
    }

    /**
     * Every button of the control reports its release to this view.
     */
    @Override
    public void addButton(ButtonElement buttonElement) {
        buttonElement.setListener(this);
        mMusicButtons.add(buttonElement);
        super.addButton(buttonElement);
    }

    /**
     * Called with the name of the released button; other names are ignored.
     */
    public void onMusicAction(String buttonName) {
        WidgetHost host = mEngineUtil.getControl();
        mEngineUtil.logInfo("MusicPlayerView", "onMusicAction " + buttonName + " host=" + host);
        if (host == null || buttonName == null) {
            return;
        }
        switch (buttonName) {
            case BUTTON_PLAY:
                host.musicPlay();
                setPlaying(true);
                break;
            case BUTTON_PAUSE:
                host.musicPause();
                setPlaying(false);
                break;
            case BUTTON_NEXT:
                host.musicNext();
                break;
            case BUTTON_PREV:
                host.musicPrev();
                break;
            default:
                break;
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * While playing, the play button is hidden and the pause button shown, and the other way round.
     */
    public void setPlaying(boolean playing) {
        mPlaying = playing;
        for (ButtonElement button : mMusicButtons) {
            if (BUTTON_PLAY.equals(button.getName())) {
                button.onVisibilityTrigge(playing ? "false" : "true");
            } else if (BUTTON_PAUSE.equals(button.getName())) {
                button.onVisibilityTrigge(playing ? "true" : "false");
            }
        }
    }

    public void setDisplayText(String text) {
        setChildText(TEXT_DISPLAY, text);
    }

    public void setTrackText(String text) {
        setChildText(TEXT_TRACK, text);
    }

    public void setArtist(String text) {
        setChildText(TEXT_ARTIST, text);
    }

    /**
     * Stores a track value (title, artist, music_state, duration, position, ...) as a variable.
     */
    public void saveSetting(String key, String value) {
        mEngineUtil.variableManager.setValue(key, value == null ? "" : value);
    }

    /**
     * A null bitmap clears the cover.
     */
    public void setAlbumCoverImage(WidgetBitmap bitmap) {
        ElementView child = findChild(IMAGE_ALBUM_COVER);
        if (child instanceof ImageElementView) {
            ((ImageElementView) child).setBitmapDirect(null, bitmap == null ? null : bitmap.getBitmap());
        }
    }

    private void setChildText(String childName, String text) {
        ElementView child = findChild(childName);
        if (child instanceof TextElementView) {
            ((TextElementView) child).onStringExpressionChange(text == null ? "" : text);
        }
    }

    private ElementView findChild(String childName) {
        for (EngineHost child : getChild()) {
            if (child instanceof ElementView && childName.equals(((ElementView) child).getName())) {
                return (ElementView) child;
            }
        }
        return null;
    }
}
