/*
 * Adapts a MusicPlayerView to the PreferenceStore interface by forwarding each setter to one
 * matching player call. The player's name is read once at construction. isEnable reports whether
 * the engine is resumed, not whether the player is playing.
 */
package ralneRia.bridge;

import com.belnevio.engine.lk_music.MusicPlayerView;

import ralneRia.host.PreferenceStore;
import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;

public class MusicBridge implements PreferenceStore {

    private ThemeEngine engine;
    private String name = null;
    private MusicPlayerView musicPlayer = null;

    public MusicBridge(ThemeEngine engine, MusicPlayerView musicPlayer) {
        this.engine = engine;
        this.musicPlayer = musicPlayer;
        // getText returns this stored value without asking the player again.
        this.name = musicPlayer.getName();
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public void setText(String text) {
        musicPlayer.setArtist(text);
    }

    @Override
    public void setTextPair(String key, String value) {
        musicPlayer.saveSetting(key, value);
    }

    @Override
    public void setTitle(String text) {
        musicPlayer.setDisplayText(text);
    }

    @Override
    public void setSubtitle(String text) {
        musicPlayer.setTrackText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled flag is passed straight through as the player's playing state.
        musicPlayer.setPlaying(enabled);
    }

    @Override
    public void setBitmap(WidgetBitmap bitmap) {
        musicPlayer.setAlbumCoverImage(bitmap);
    }

    @Override
    public boolean isEnable() {
        // This depends only on the engine's resume state, so it can be true while the player is
        // paused.
        return engine.isResume();
    }
}
