/*
 * Loads a track's lyric file off the UI thread and then drives timed progress callbacks. loadTrack
 * queues the lyric path from the current MusicInfo on one background HandlerThread shared by every
 * instance. dispatchMessage parses the file there into a LyricContainer, hands it to the listener,
 * and starts a loop of progress messages. Each step of that loop asks the listener for the next
 * delay and reschedules while playback runs. Listener callbacks therefore arrive on the background
 * thread, and setMusicInfo and setListener must come before loadTrack for anything to load or be
 * delivered.
 */
package ralneRia.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

public class LyricLoader {
    /**
     * Started once in the static block and never stopped, so load and progress messages from all
     * loaders run one at a time on this thread.
     */
    private final static HandlerThread sLoadThread = new HandlerThread("lyric_thread");
    private static final int MSG_LOADTRACK = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;

    /**
     * Upper bound, in milliseconds, for the progress reschedule; it also replaces any out-of-range
     * delay from the listener.
     */
    private static final long DelayTimeConst = 700;

    private LoadHandler mLoaderHandler = null;

    private LyricListener mListener;

    private MusicInfo mMusicInfo;

    static {
        sLoadThread.start();
    }


    public LyricLoader() {
        // HandlerThread.getLooper waits until the started thread has its looper ready.
        mLoaderHandler = new LoadHandler(sLoadThread.getLooper(), this);
    }

    public void setMusicInfo(Context context, MusicInfo info) {
        // Only stores the info; loadTrack later reads the lyric path from it, and the progress
        // loop reads position and playback state.
        mMusicInfo = info;
    }

    public void clearMusicInfo() {
        // Afterwards loadTrack returns early, and the next progress message finds no info and
        // stops rescheduling.
        mMusicInfo = null;
    }

    public void release() {
        // Only notifies the listener; messages already queued on the handler remain.
        if (mListener != null) {
            mListener.onReset();
        }
    }

    public void setListener(LyricListener library) {
        mListener = library;
    }

    /**
     * onLyricLoaded gets the parsed container, which is empty on failure; its return value is
     * ignored here. getDelay maps a playback position to milliseconds until the next update.
     */
    public interface LyricListener {
        public boolean onLyricLoaded(LyricContainer lyric); // lyric loaded
        public int getDelay(long time);
        public void onReset();
    }

    public void cancelLoad() {
        // Stops only the progress loop; a queued load still runs and restarts it.
        mLoaderHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    public void loadTrack() {
        Logger2.getInstance().debug("LyricLoader", "updateTrack");
        if (null == mMusicInfo) {
            Log.w("LyricLoader", "updateTrack, null == mMusicInfo, return.");
            return;
        }

        String path = getCurLyricFilename();

        LoadRequest req = new LoadRequest();
        req.path = path;

        Message msg = mLoaderHandler.obtainMessage();
        msg.what = MSG_LOADTRACK;
        msg.obj = req;
        // Removing pending loads first means only the newest request for this loader waits in the
        // queue.
        mLoaderHandler.removeMessages(MSG_LOADTRACK);
        mLoaderHandler.sendMessage(msg);
        Logger2.getInstance().debug("LyricLoader", "updateTrack end");
    }

    private String getCurLyricFilename() {
        if (null == mMusicInfo) {
            Log.w("LyricLoader", "getCurLyricFilename, null == mMusicInfo, return.");
            return null;
        }

        return mMusicInfo.getLyricPath();
    }

    private static class LoadHandler extends Handler {
        /**
         * Weak so that the long-lived thread's handler does not keep a dropped loader alive;
         * messages for a collected loader are ignored.
         */
        WeakReference<LyricLoader> owner;

        LoadHandler(Looper l, LyricLoader d) {
            super(l);
            owner = new WeakReference<LyricLoader>(d);
        }

        @Override
        public void handleMessage(Message msg) {
            LyricLoader object = owner.get();
            if (null != object) {
                LyricLoader.dispatchMessage(object, msg);
            }
        }
    }

    private static class LoadRequest {
        String path;
        private LoadRequest() {
        }
    }

    /**
     * Runs on the background thread for each message. A load parses, notifies and restarts the
     * progress loop, and a progress tick reschedules itself.
     */
    static void dispatchMessage(LyricLoader lib, Message msg) {
        if (MSG_LOADTRACK == msg.what) {
            LoadRequest request = null;
            try {
                // A message without a LoadRequest gets an empty container and stops the progress
                // loop, provided a listener is set.
                request = msg.obj instanceof LoadRequest ? (LoadRequest) msg.obj : null;
                LyricContainer lyricContainer = new LyricContainer();

                if (null == request) {
                    if (null != lib.mListener) {
                        lib.mListener.onLyricLoaded(lyricContainer);
                        lib.mLoaderHandler.removeMessages(MSG_UPDATE_PROGRESS);
                        return;
                    }
                }
                if (null != request) {
                    String path = request.path;
                    Logger2.getInstance().debug("LyricLoader", "handleMessage() path=" + path);
                    LyricParser lyricParser = new LyricParser();
                    lyricParser.setContainer(lyricContainer);
                    lyricParser.parseFile(path);
                    Logger2.getInstance().debug("LyricLoader", "handleMessage() lyricContainer.size() =" + lyricContainer.size());
                    // Sorting and updating are skipped when parsing produced no lines.
                    if (lyricContainer.size() > 0) {
                        lyricContainer.sort();
                        lyricContainer.updateAll();
                    }
                    //notice listener
                    if (null != lib.mListener) {
                        lib.mListener.onLyricLoaded(lyricContainer);
                        // Clearing before sending leaves exactly one progress message, which runs
                        // at once.
                        lib.mLoaderHandler.removeMessages(MSG_UPDATE_PROGRESS);
                        lib.mLoaderHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing delivers an empty container, and the progress loop is
                // not restarted.
                Log.e("LyricLoader", TextBuilder.create("LyricParser error : ").append(e.getMessage()).toString());
                //notice listener error
                LyricContainer lyricContainer = new LyricContainer();
                if (null != lib.mListener) {
                    lib.mListener.onLyricLoaded(lyricContainer);
                }
            }

        } else if (MSG_UPDATE_PROGRESS == msg.what) {
            if (null != lib.mMusicInfo) {
                long curPos = lib.mMusicInfo.getPosition();
                final LyricListener listener = lib.mListener;
                if (null != listener) {
                    long delay = listener.getDelay(curPos);
                    // Delays from 0 to 700 ms are kept; for example -1 or 1500 both become 700.
                    if (delay > -1 && delay <= DelayTimeConst) {
                        delay = delay;
                    } else {
                        delay = DelayTimeConst;
                    }
                    lib.mLoaderHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    // When playback is paused or not ready the loop ends, and only the next load
                    // restarts it.
                    if (null != lib.mMusicInfo && lib.mMusicInfo.isPlaying() && lib.mMusicInfo.isPlaybackReady()) {
                        lib.mLoaderHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delay);
                    }
                }
            }
        }
    }

}
