/*
 * Plays a single MediaPlayer source and restarts it from the beginning on completion while a play
 * counter stays below a limit. The player is created lazily in play() and prepared asynchronously,
 * and onPrepared starts playback. Later play() calls rewind and restart the same prepared player.
 * On an error the player is dropped, so the next play() builds a new one.
 */
package ralneRia.media;

import android.media.MediaPlayer;

import java.io.IOException;

public class LoopingPlayer {
    private MediaPlayer player;
    private String source;
    private int loopCount;
    private int playCount;
    private boolean prepared;

    /**
     * loopCount is loop plus one, so a loop value of -2 yields -1, which onPrepared treats as
     * endless looping.
     */
    public LoopingPlayer(String source, int loop) {
        this.source = source;
        this.loopCount = loop + 1;
    }

    public void release() {
        if (player != null) {
            loopCount = 0;
            playCount = 0;
            prepared = false;
            player.release();
            player = null;
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * The first call only begins asynchronous preparation. Calls made while preparing or playing
     * do nothing; a restart happens only once the player is prepared and stopped.
     */
    public void play() {
        if (player == null) {
            playCount = 1;
            player = new MediaPlayer();
            try {
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        if (loopCount == -1) {
                            mp.setLooping(true);
                        }
                        // playCount was set to 1 on creation, so it reads 2 once the first
                        // playback starts.
                        playCount++;
                        mp.start();
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting goes through play(), which rewinds and increments playCount.
                        // Once the limit is reached the counter returns to 1, ready for a later
                        // play().
                        if (playCount < loopCount) {
                            play();
                        } else {
                            playCount = 1;
                        }
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        mp.reset();
                        mp.release();
                        player = null;
                        prepared = false;
                        return true;
                    }
                });
                player.setDataSource(source);
                player.prepareAsync();
            } catch (IOException e) {
                // If setting the source fails, the half-built player is released so the next
                // play() starts over.
                e.printStackTrace();
                player.release();
                player = null;
            }

        } else if (prepared && !player.isPlaying()) {
            // Rewinds first so every restart begins at the start of the source.
            player.seekTo(0);
            player.start();
            playCount++;
        }
    }
}
