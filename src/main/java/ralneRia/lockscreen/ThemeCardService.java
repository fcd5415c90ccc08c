/*
 * Loads a theme card from a resource package and keeps it in step with the host's show, hide and
 * resize calls. inflateCard copies the card fields from the host bundle, then either reuses the
 * current view, reloads, or creates the service. onInitLayout hands the engine and package to a
 * DispatchRunnable on a single-thread I/O executor. loadResPackage unpacks into a per-card
 * directory, picks the size-specific resource path and posts a ThemeCardLoadTask to the main
 * thread. Failures reach changeState through postOnError and replace the card with a clickable
 * state view. onShow and onHide depend on loadComplete, and the static cardSizes map lets resize
 * handling skip repeated sizes.
 */
package ralneRia.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.uiengine.res.CardUriResPackage;
import com.oplus.uiengine.res.ResPackage;
import com.oplus.uiengine.res.UriResPackage;
import com.belnevio.lockscreen.oplus.card.ThemeCardStateView;
import com.renrenix.engine.enginemanager.EngineManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONObject;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.cache.BitmapManager;
import ralneRia.dispatch.DispatchRunnable;
import ralneRia.engine.ActivityStarter;
import ralneRia.engine2.DefaultComponentFactory;
import ralneRia.input.InputGroup;
import ralneRia.provider.VariableManager;
import ralneRia.card.CardEngineManagerImpl;
import ralneRia.card.CardInfo;
import ralneRia.card.EnabledFeature;
import ralneRia.card.FullscreenDialogManager;
import ralneRia.compat.FeatureSwitch;
import ralneRia.compat.FileUtil;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.ReflectUtil;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.SysApiCompat;
import ralneRia.compat.Tracker;
import ralneRia.util.TextBuilder;
import ralneRia.text.ConcatBuilder;
import ralneRia.logging.ErrorLog;
import ralneRia.util.PathHelper;
import ralneRia.size.CardSize;
import ralneRia.element.Marker;

public class ThemeCardService extends BaseLockscreenService implements ActivityStarter {
    public static final int STATE_LOADING = 0;
    private static final String TAG = "ThemeCardServiceImpl";
    /**
     * Key under which checkMaskView stores, in review mode only, the engine's allocated bitmap
     * memory in kilobytes.
     */
    private static final String UNIQUE_KEY_PREVIEW_MEMORY_SIZE = "themestore_preview_memory_size";
    /**
     * Static, so it is shared by every instance: the last width and height per card id.
     * onSizeChange compares against it to skip unchanged sizes, buildEngineManager falls back to
     * it, and onDestroy removes the entry.
     */
    private static final Map<String, int[]> cardSizes = new HashMap<>();
    /**
     * Static single thread, so resource dispatch and directory deletion tasks from all instances
     * run one at a time, in submission order, off the caller's thread.
     */
    private static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Read by index in applyChildAlpha, so its entries must line up with the children of the view
     * being faded; onSizeChange appends to it before each crossfade.
     */
    private final List<Float> childAlphas = new ArrayList();
    private final CardInfo cardInfo;
    /**
     * Ease curve for the 520 ms crossfade built by createAlphaAnimator.
     */
    private final Interpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    private Bundle cardBundle;
    private boolean expired;
    private boolean isReview;
    /**
     * Set by inflateCard and read by onInitLayout; when true on a tablet, loading is skipped and
     * the resource error state is shown instead.
     */
    private volatile boolean isDefaultRes = false;
    /**
     * Set true by loadCardView once the card view is attached and false by showState; onShow,
     * onHide and onSizeChange all branch on it.
     */
    private boolean loadComplete = false;
    private ResPackage resPackage;
    /**
     * Latest bundle passed to onSizeChange; buildEngineManager prefers its size over the card
     * bundle's.
     */
    private Bundle sizeBundle;
    /**
     * -1 means normal or loading; changeState only moves it upward and onInitLayout puts it back
     * to -1.
     */
    private int state = -1;
    private String themeResId;
    private String themeResType;

    public ThemeCardService(Context context, Object hostView, Tracker tracker) {
        super(context, hostView, tracker);
        this.cardInfo = new CardInfo();
    }

    /**
     * Attaches the engine's view for a resolved resource path. An expired card shows state 0
     * instead. Otherwise it swaps the view into the root, marks the load complete, replays a
     * pending show, notifies the host and reports load timing.
     */
    static void loadCardView(ThemeCardService themeCardService, String path) {
        if (themeCardService.expired) {
            themeCardService.changeState(0);
            return;
        }
        FrameLayout frameLayout = themeCardService.rootLayout;
        // A missing root or engine becomes load-failed state 1; postOnError applies it only if the
        // engine is still the current one.
        if (frameLayout == null || themeCardService.engine == null) {
            themeCardService.postOnError(themeCardService.engine, 1, "load view failed! root or manager is null!");
            return;
        }
        frameLayout.setForceDarkAllowed(false);
        long startTime = SystemClock.elapsedRealtime();
        View view = themeCardService.engine.loadView(path);
        if (view == null) {
            themeCardService.postOnError(themeCardService.engine, 1, "load view failed! view is null!");
            return;
        }
        // addView throws IllegalStateException for a view that already has a parent, so any
        // earlier parent gives it up first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        themeCardService.rootLayout.removeAllViews();
        themeCardService.rootLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        themeCardService.rootLayout.setTag(50331648, CardInfo.buildViewTagJson(themeCardService.cardInfo));
        // loadComplete must be set before onShow, which returns early otherwise. A true showing
        // value here means onShow arrived during loading and is replayed now.
        themeCardService.loadComplete = true;
        themeCardService.onLoadComplete();
        if (themeCardService.showing) {
            themeCardService.onShow();
        }
        themeCardService.onLoadView();
        long loadTime = SystemClock.elapsedRealtime() - startTime;
        themeCardService.tracker.logDebug(TAG, "loadCardView loadTime=" + loadTime);
        StatisticsUtils.sendLockLoadedEvent(themeCardService.tracker, loadTime, false, themeCardService.resultHolder[0]);
        // The create-to-view time is reported once; zeroing createTimeMs keeps later reloads, and
        // loads after a failure, from sending it again.
        if (themeCardService.createTimeMs > 0) {
            StatisticsUtils.sendConsumeTimeEvent(themeCardService.tracker, "theme_load_view_sync", System.currentTimeMillis() - themeCardService.createTimeMs);
            themeCardService.createTimeMs = 0;
        }
    }

    /**
     * Click action of the expired state 0. It launches a card switch activity carrying the card
     * id, the master id (falling back to themeResId when empty) and the enter id. A launch failure
     * is logged and reported, not rethrown.
     */
    static void reacquireCard(ThemeCardService themeCardService) {
        ReflectUtil.reportImageClick(themeCardService.tracker, 1);
        Intent intent = new Intent();
        intent.setAction("com.oplus.themestore.action.widgetcard_switch");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("from", 1);
        intent.putExtra("card_id", themeCardService.cardInfo.cardId);
        String masterId = themeCardService.cardInfo.masterId;
        if (TextUtils.isEmpty(masterId)) {
            masterId = themeCardService.themeResId;
        }
        intent.putExtra("master_id", masterId);
        intent.putExtra("enter_id", themeCardService.cardInfo.themeEnterId);
        themeCardService.tracker.logWarn(TAG, TextBuilder.of("recovery from unzip failed! cardId=").append(themeCardService.cardInfo.cardId).append(" masterId=").append(masterId).append(" entryId=").append(themeCardService.cardInfo.themeEnterId).toString());
        try {
            SysApiCompat.launchActivityAsUser(themeCardService.context, intent);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.of("onClickToReacquire startActivity error! "), "Engine", TAG);
            StatisticsUtils.sendJavaExceptionEvent(themeCardService.tracker, "onClickToReacquire startActivity error!", e, null);
        }
    }

    /**
     * Click action of the resource error state 2. With the same master id fallback as
     * reacquireCard, an empty or "0" id opens the download history deep link, and any other id
     * opens the detail link for that id. For example, id 42 gives "...detail?rtp=widget&id=42".
     */
    static void openThemeStore(ThemeCardService themeCardService) {
        String uri;
        ReflectUtil.reportImageClick(themeCardService.tracker, 2);
        String masterId = themeCardService.cardInfo.masterId;
        if (TextUtils.isEmpty(masterId)) {
            masterId = themeCardService.themeResId;
        }
        if (TextUtils.isEmpty(masterId) || "0".equals(masterId)) {
            uri = "oaps://theme/download/history?rtp=widget&tab=2&showSnackBar=1";
        } else {
            uri = ConcatBuilder.concat("oaps://theme/detail?rtp=widget&id=", masterId);
        }
        themeCardService.tracker.logWarn(TAG, "STATE_RES_ERROR uri=" + uri);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        // Goes through startActivity below, which delegates to the host object by reflection and
        // adds the new-task flag's intent as a copy.
        themeCardService.startActivity(intent);
    }

    /**
     * Builds a 520 ms animator between the two alpha values with the shared curve. Returns null
     * when the view is null or construction throws, and the caller then skips the crossfade.
     */
    private Animator createAlphaAnimator(View view, float fromAlpha, float toAlpha) {
        if (view == null) {
            return null;
        }
        try {
            ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
            animator.setInterpolator(this.interpolator);
            animator.setDuration(520);
            animator.addUpdateListener(new AnimationUpdateListener(this, view));
            return animator;
        } catch (Exception e) {
            this.tracker.logWarn(TAG, "cardAlphaAnimation e = " + e);
            return null;
        }
    }

    // States: -1 reloads the resources, 0 resource expired, 1 load failed, 2 resource error.
    // A state is only shown if it is higher than the current one.
    private void changeState(int newState) {
        this.tracker.logVerbose(TAG, TextBuilder.of("change state! oldState=").append(this.state).append(" newState=").append(newState).append(" destroyed=").append(this.isDestroyed).toString());
        int oldState = this.state;
        // A repeated state or a destroyed service is ignored. For example, from -1 a request for 2
        // shows the resource error view; a later 1 is then dropped until a reload sets state back
        // to -1.
        if (newState != oldState && !this.isDestroyed) {
            // -1 never becomes the stored state here; reloadRes leads to onInitLayout, which
            // resets it.
            if (newState == -1) {
                reloadRes();
            } else if (newState > oldState) {
                this.state = newState;
                if (newState == 0) {
                    showState(newState, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ThemeCardService.reacquireCard(ThemeCardService.this);
                        }
                    });
                } else if (newState == 1) {
                    showState(newState, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ThemeCardService.this.tracker.logWarn(TAG, "STATE_LOAD_FAILED");
                            ReflectUtil.reportImageClick(ThemeCardService.this.tracker, 2);
                            // Retrying from load-failed goes through -1, so it rebuilds the engine
                            // and reloads the package.
                            ThemeCardService.this.changeState(-1);
                        }
                    });
                } else if (newState == 2) {
                    showState(newState, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ThemeCardService.openThemeStore(ThemeCardService.this);
                        }
                    });
                } else {
                    // The stored state was already raised above, so after an unknown value lower
                    // states stay ignored until a reload.
                    this.tracker.logInfo(TAG, "changeState invalid state: " + newState);
                }
            }
        }
    }

    /**
     * In review mode, publishes the engine's allocated bitmap bytes divided by 1024 as a string
     * variable. For example, 2,097,152 bytes gives "2048.0".
     */
    private void checkMaskView() {
        if (this.isReview && this.engine != null && this.engine.getEngineBitmapManager() != null) {
            float memorySize = ((BitmapManager) this.engine.getEngineBitmapManager()).getAllocatedBytes() / 1024.0f;
            this.engine.getEngine().variableManager.setPersistentValue(UNIQUE_KEY_PREVIEW_MEMORY_SIZE, "" + memorySize);
            this.tracker.logDebug(TAG, "checkMaskView, totalMemory: " + memorySize);
        }
    }

    /**
     * Wraps the base engineManager in a CardEngineManagerImpl, passes the host's card_size extra
     * and this service as the activity launcher, and initializes it. With a non-null bundle it
     * also sets view args. The size comes from sizeBundle first, then from the bundle, then from
     * the cardSizes entry. A null bundle leaves the view args unset.
     */
    private EngineManager buildEngineManager(Bundle bundle) {
        int width;
        int height;
        EngineManager cardEngineManagerImpl = new CardEngineManagerImpl(this.engineManager, new DefaultComponentFactory(this.tracker));
        String extra = this.tracker.getExtra("card_size");
        this.tracker.logDebug(TAG, "createEngineManager cardSize=" + extra);
        cardEngineManagerImpl.getEngine().variableManager.setValue("theme_card_size", extra);
        cardEngineManagerImpl.getEngine().config.setEnabled(true);
        cardEngineManagerImpl.setISoundVibrateUtil(new EnabledFeature());
        cardEngineManagerImpl.setActivityLauncher(this);
        cardEngineManagerImpl.init();
        ((BitmapManager) cardEngineManagerImpl.getEngineBitmapManager()).setEnabled(true);
        if (bundle != null) {
            int viewHeight = 0;
            Bundle lastSize = this.sizeBundle;
            if (lastSize != null) {
                width = lastSize.getInt("card_width", 0);
                height = this.sizeBundle.getInt("card_height", 0);
            } else {
                height = 0;
                width = 0;
            }
            // Either side of the resize size being non-positive discards both. For example, a
            // resize size of 0x400 falls back to the bundle's size.
            if (width <= 0 || height <= 0) {
                width = bundle.getInt("card_width", 0);
                height = bundle.getInt("card_height", 0);
            }
            if (this.cardBundle != null) {
                String cardId = this.cardBundle.getString("card_id", "");
                // The cached size is used only when both sides are still non-positive. A size with
                // just one positive side is passed on as it is.
                if (cardSizes.containsKey(cardId) && width <= 0 && height <= 0) {
                    Map<String, int[]> map = cardSizes;
                    width = map.get(cardId)[0];
                    viewHeight = map.get(cardId)[1];
                    cardEngineManagerImpl.setViewArgs(new ViewArgs(width, viewHeight, extra, "", this.tracker.getFlag()));
                    return cardEngineManagerImpl;
                }
            }
            viewHeight = height;
            cardEngineManagerImpl.setViewArgs(new ViewArgs(width, viewHeight, extra, "", this.tracker.getFlag()));
        }
        return cardEngineManagerImpl;
    }

    /**
     * Per-card directory under the app's files dir, in the form card<screenMode>/<cardId>. For
     * example, screen mode 1 and card "abc" give files/card1/abc. Unpacking, loading and deletion
     * all use this directory.
     */
    private File getCardDirectory() {
        StringBuilder sb = TextBuilder.of("card");
        sb.append(this.screenMode);
        sb.append(File.separator);
        sb.append(this.cardInfo.cardId);
        return new File(this.context.getFilesDir(), sb.toString());
    }

    /**
     * Null bundle gives null args. Missing dimensions become 0, and the size label and a fixed
     * flag are passed through.
     */
    private ViewArgs createViewArgs(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return new ViewArgs(bundle.getInt("card_width", 0), bundle.getInt("card_height", 0), bundle.getString("card_size"), null, 64);
    }

    /**
     * Builds a fresh engine and loads the view for the current size path. If no view comes back,
     * only the new engine is destroyed, so the old engine and view stay. On success the old engine
     * is destroyed and replaced, and non-zero dimensions are copied into cardBundle. The new view
     * is added on top without removing the old children, which the normal resize crossfade relies
     * on.
     */
    private void loadNewView(Bundle bundle) {
        String resPathForSize = getResPathForSize(getCardDirectory(), this.cardInfo);
        EngineManager newEngine = buildEngineManager(bundle);
        View view = newEngine.loadView(resPathForSize);
        if (view == null) {
            this.tracker.logVerbose(TAG, "loadNewView, resDir null: " + resPathForSize);
            newEngine.onDestroy();
            return;
        }
        EngineManager engineManager = this.engine;
        if (engineManager != null) {
            engineManager.onDestroy();
        }
        this.engine = newEngine;
        if (this.cardBundle != null) {
            int width = bundle.getInt("card_width", 0);
            int height = bundle.getInt("card_height", 0);
            if (!(width == 0 || height == 0)) {
                this.cardBundle.putInt("card_width", width);
                this.cardBundle.putInt("card_height", height);
            }
        }
        onLoadComplete();
        if (this.showing) {
            // isPlaying comes from the base class; clearing it makes onShow's resume treat the new
            // engine as not yet playing.
            this.isPlaying = false;
            onShow();
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        this.rootLayout.setTag(50331648, CardInfo.buildViewTagJson(this.cardInfo));
        this.rootLayout.setForceDarkAllowed(false);
        this.rootLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * After destroy this does nothing. Otherwise it reflectively calls the host's onLoadView with
     * the root so the host picks up the current content.
     */
    private void onLoadView() {
        if (this.isDestroyed) {
            return;
        }
        if (this.rootLayout != null) {
            this.tracker.logDebug(TAG, "onLoadView child=" + this.rootLayout.getChildAt(0));
            this.tracker.logDebug(TAG, "onLoadView card size tag =" + this.rootLayout.getTag(50331648));
            ReflectUtil.invokeInstanceMethod(this.hostObject, "onLoadView", this.rootLayout);
        }
    }

    /**
     * Reports a render error, then applies the state on the main thread. The state is applied only
     * if the engine that failed is still current and the service is alive, so an error from a
     * replaced engine cannot override a newer load.
     */
    final void postOnError(final EngineManager engineManager, final int state, String message) {
        this.tracker.logWarn(TAG, "postOnError state=" + state + " msg=" + message);
        RenderErrorReporter.getInstance(this.context).notifyRenderError("themeCard");
        MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
            @Override
            public void run() {
                if (engineManager == ThemeCardService.this.engine && !ThemeCardService.this.isDestroyed) {
                    ThemeCardService.this.changeState(state);
                    return;
                }
                ThemeCardService.this.tracker.logInfo(ThemeCardService.TAG, TextBuilder.of("postOnError manager is not equal or has destroyed! destroyed=").append(ThemeCardService.this.isDestroyed).toString());
            }
        }, 0);
    }

    /**
     * Without a package the card goes to resource error state 2. Otherwise the current engine is
     * destroyed, a new one is built from cardBundle, and onInitLayout starts the load again and
     * resets state to -1.
     */
    private void reloadRes() {
        if (this.resPackage == null) {
            this.tracker.logWarn(TAG, "reloadRes res package is null!");
            changeState(2);
            return;
        }
        EngineManager engineManager = this.engine;
        if (engineManager != null) {
            engineManager.onDestroy();
            this.engine = null;
        }
        this.engine = buildEngineManager(this.cardBundle);
        onInitLayout(this.context, this.resPackage, false);
    }

    /**
     * Destroys the engine so nothing renders behind the state view, and creates the root if
     * needed. It reuses a ThemeCardStateView already in first position, and leaves the root
     * unchanged if a new one cannot be built. loadComplete becomes false, so a later onShow only
     * records showing.
     */
    private void showState(int newState, View.OnClickListener onClickListener) {
        if (this.isDestroyed) {
            this.tracker.logInfo(TAG, "showState mDestroyed is true!");
            return;
        }
        this.tracker.logDebug(TAG, "showState state=" + newState);
        EngineManager engineManager = this.engine;
        ThemeCardStateView themeCardStateView = null;
        if (engineManager != null) {
            engineManager.onDestroy();
            this.engine = null;
        }
        if (this.rootLayout == null) {
            this.tracker.logInfo(TAG, "showState mRoot is null!");
            this.rootLayout = new FrameLayout(this.context);
            this.rootLayout.setForceDarkAllowed(false);
        }
        if (this.rootLayout.getChildCount() > 0) {
            View childAt = this.rootLayout.getChildAt(0);
            if (childAt instanceof ThemeCardStateView) {
                themeCardStateView = (ThemeCardStateView) childAt;
            }
        }
        if (themeCardStateView == null) {
            try {
                themeCardStateView = new ThemeCardStateView(this.engineManager);
                themeCardStateView.setTracker(this.tracker);
            } catch (Exception e) {
                this.tracker.logWarn(TAG, "showState e=" + Log.getStackTraceString(e));
                return;
            }
        }
        themeCardStateView.setState(newState, this.cardInfo.cardSize, onClickListener);
        this.rootLayout.removeAllViews();
        this.rootLayout.addView(themeCardStateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.loadComplete = false;
        this.isPlaying = false;
        onLoadView();
    }

    /**
     * Returns whether usable resources are in the directory. With no package, existing local
     * resources count as success untouched. A package whose md5 differs from the local card_info,
     * or no local info at all, triggers cleanup and unpacking. An equal md5 reuses the files as
     * they are.
     */
    private boolean unzipResPackage(@Nullable ResPackage resPackage, File file) {
        boolean unzipped = true;
        this.tracker.logDebug(TAG, "unzipResPackage resDir=" + file + " exists=" + file.exists() + " zipResPackage=" + resPackage);
        File cardInfoFile = new File(file, "card_info");
        CardInfo localInfo = CardInfo.read(cardInfoFile);
        this.tracker.logDebug(TAG, "unzipResPackage localInfo=" + localInfo);
        // Local resources count only if the directory exists, card_info is readable and it holds a
        // non-empty md5.
        boolean resExists = file.exists() && localInfo != null && !TextUtils.isEmpty(localInfo.cardMd5);
        this.tracker.putExtra("resExists", String.valueOf(resExists));
        // With no package, the result is just resExists; both this branch and the next return that
        // value.
        if (resPackage == null && resExists) {
            unzipped = resExists;
        } else if (resPackage == null || !resPackage.exists()) {
            StringBuilder sb = new StringBuilder();
            sb.append("unzipResPackage no resource package file! resDir=");
            sb.append(file);
            sb.append(", resExists=");
            sb.append(resExists);
            sb.append(", unzipSuccess=");
            sb.append(resExists);
            this.tracker.logInfo(TAG, sb.toString());
            if (!resExists) {
                StatisticsUtils.sendUnzipEvent(this.tracker, "unzip_no_file", "no lockstyle file found! " + resPackage);
            }
            unzipped = resExists;
        } else {
            this.cardInfo.cardMd5 = resPackage.getMd5();
            this.tracker.logDebug(TAG, TextBuilder.of("unzipResPackage currentInfo=").append(this.cardInfo).toString());
            if (localInfo == null || !TextUtils.equals(localInfo.cardMd5, this.cardInfo.cardMd5)) {
                String str2 = null;
                if (localInfo != null) {
                    str2 = getResPathForSize(file, this.cardInfo);
                    // The marker file sits in the size directory and is named by the hash code of
                    // that path string. It survives only when master id, size and entry all match
                    // the stored card_info.
                    File storeFile = new File(str2, String.valueOf(str2.hashCode()));
                    boolean saveStoreFile = storeFile.exists() && TextUtils.equals(this.cardInfo.masterId, localInfo.masterId) && TextUtils.equals(this.cardInfo.cardSize, localInfo.cardSize) && TextUtils.equals(this.cardInfo.cardEntry, localInfo.cardEntry);
                    this.tracker.logDebug(TAG, "unzipResPackage saveStoreFile=" + saveStoreFile);
                    if (saveStoreFile) {
                        // keep only the stored marker file, drop the rest of the old resources
                        File[] children = new File(str2).listFiles();
                        if (children != null) {
                            for (File child : children) {
                                if (!storeFile.equals(child)) {
                                    FileUtil.deleteRecursively(child);
                                }
                            }
                        }
                        this.cardInfo.fillEnterIdFrom(localInfo);
                    } else {
                        // Any mismatch removes the whole card directory before unpacking.
                        FileUtil.deleteRecursively(file);
                    }
                } else if (file.exists()) {
                    FileUtil.deleteRecursively(file);
                }
                unzipped = resPackage.unpack(file, new UnzipErrorCallback(this));
                if (unzipped) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        // Every unpacked subdirectory named by a card size label becomes that
                        // size's code; other folders such as "res" are dropped. For example,
                        // "2x2", "4x2" and "res" give "1,2". The order follows listFiles, which
                        // is not guaranteed.
                        str2 = String.join(",", (List<String>) Arrays.stream(files).filter(new Predicate<File>() {
                            @Override
                            public boolean test(File file) {
                                return file.isDirectory();
                            }
                        }).map(new ParseFunction(1)).filter(new ResourceFilter(1)).map(CountFunction.SIZE_TO_STRING).collect(Collectors.toList()));
                        this.tracker.logDebug(TAG, "the card support morph sizes, " + str2);
                    } else {
                        str2 = "";
                    }
                    this.cardInfo.supportMorphSizes = str2;
                    // A failed save is only logged; the unpacked files are still used for this
                    // load.
                    if (!this.cardInfo.saveTo(cardInfoFile)) {
                        this.tracker.logInfo(TAG, "unzipResPackage save card info file failed!");
                    }
                }
            } else if (this.cardInfo.fillEnterIdFrom(localInfo)) {
                this.cardInfo.saveTo(cardInfoFile);
            }
            this.tracker.logDebug(TAG, "unzipResPackage unzip result is " + unzipped);
        }
        // Whichever branch ran, a card_info read at the start has its morph fields and md5 copied
        // into cardInfo here.
        if (localInfo != null) {
            this.cardInfo.supportMorphSizes = localInfo.supportMorphSizes;
            this.cardInfo.currentMorphSize = localInfo.currentMorphSize;
            this.cardInfo.cardMd5 = localInfo.cardMd5;
            this.tracker.logDebug(TAG, TextBuilder.of("mergeCardSizeWithMorphFields cardInfo=").append(this.cardInfo).toString());
        }
        return unzipped;
    }

    /**
     * The view must be a ViewGroup, and childAlphas needs an entry for each child index. Each
     * child gets the smaller of the animated value and its stored alpha. For example, animated 0.6
     * with stored 0.4 gives 0.4.
     */
    public static void applyChildAlpha(ThemeCardService themeCardService, View view, ValueAnimator valueAnimator) {
        float alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ((ViewGroup) view).getChildAt(i).setAlpha(Math.min(alpha, themeCardService.childAlphas.get(i).floatValue()));
        }
    }

    /**
     * The engine identity is checked before and after the unpack, so a load whose engine was
     * replaced meanwhile stops quietly. On success it points the engine at the size directory,
     * loads its input data and posts the view load to the main thread. Failure or an exception
     * zeroes createTimeMs and routes resource error state 2 through postOnError.
     */
    public static void loadResPackage(ThemeCardService themeCardService, EngineManager engineManager, ResPackage resPackage) {
        if (engineManager != themeCardService.engine) {
            themeCardService.tracker.logInfo(TAG, "loadResPackage cancel! engine manager is not equal!");
            return;
        }
        try {
            long startTime = SystemClock.elapsedRealtime();
            File cardDirectory = themeCardService.getCardDirectory();
            boolean unzipped = themeCardService.unzipResPackage(resPackage, cardDirectory);
            themeCardService.tracker.logDebug(TAG, "loadResPackage unzipTime=" + (SystemClock.elapsedRealtime() - startTime) + " result=" + unzipped);
            if (engineManager != themeCardService.engine) {
                themeCardService.tracker.logInfo(TAG, "loadResPackage cancel after unzip! engine manager is not equal!");
                return;
            }
            if (unzipped) {
                String resPathForSize = themeCardService.getResPathForSize(cardDirectory, themeCardService.cardInfo);
                ThemeEngine engine = engineManager.getEngine();
                engine.resourceDir = resPathForSize;
                engine.inputData = InputGroup.loadInputData(engineManager.getEngine());
                // Wall-clock time since createTimeMs, sent as the unpack duration.
                StatisticsUtils.sendConsumeTimeEvent(themeCardService.tracker, "theme_unzip_file", System.currentTimeMillis() - themeCardService.createTimeMs);
                themeCardService.tracker.logDebug(TAG, "loadResPackage unzip success path = " + resPathForSize);
                MultipleExecutor.postToMainDelayedOrRun(new ThemeCardLoadTask(themeCardService, engineManager, resPathForSize), 0);
            } else {
                themeCardService.createTimeMs = 0;
                themeCardService.postOnError(engineManager, 2, "loadResPackage failed! unzip failed!");
            }
        } catch (Exception e) {
            themeCardService.createTimeMs = 0;
            String message = PathHelper.join(TextBuilder.of("loadResPackage failed! "), e.getMessage());
            themeCardService.tracker.logWarn(TAG, message);
            StatisticsUtils.sendUnzipEvent(themeCardService.tracker, "unzip_unknown", message);
            themeCardService.postOnError(engineManager, 2, message);
        }
    }

    /**
     * Returns 0, or onServiceCreate's result on a fresh create. A null bundle returns 1 after
     * showing resource error state.
     */
    public int inflateCard(Context context, Bundle bundle) {
        UriResPackage uriResPackage;
        this.cardBundle = bundle;
        if (bundle == null) {
            Tracker tracker = this.tracker;
            tracker.logInfo(TAG, "bundle is null!");
            // Destroys without cleanup, then clears isDestroyed so changeState's destroyed check
            // lets state 2 through.
            onDestroy(false);
            this.isDestroyed = false;
            changeState(2);
            return 1;
        }
        String str = this.cardInfo.cardId;
        CardInfo cardInfo2 = this.cardInfo;
        cardInfo2.cardId = bundle.getString("card_id");
        cardInfo2.masterId = bundle.getString("master_id");
        cardInfo2.cardSize = bundle.getString("card_size");
        cardInfo2.cardEntry = bundle.getString("card_entry");
        cardInfo2.themeEnterId = bundle.getString("theme_enter_id");
        // md5 and mutable keep their previous values when the bundle lacks them; the other fields
        // are overwritten, possibly with null.
        cardInfo2.cardMd5 = bundle.getString("card_md5", cardInfo2.cardMd5);
        cardInfo2.mutable = bundle.getString("mutable", cardInfo2.mutable);
        String str2 = this.cardInfo.cardId;
        Tracker tracker2 = this.tracker;
        StringBuilder sb0 = TextBuilder.start("beInflated newId=", str2, " oldId=", str, " bundle=");
        sb0.append(bundle);
        tracker2.logDebug(TAG, sb0.toString());
        this.tracker.putExtra("card_id", str2);
        this.tracker.setThemeId(this.cardInfo.masterId);
        this.tracker.putExtra("card_entry", this.cardInfo.cardEntry);
        this.tracker.putExtra("card_size", this.cardInfo.cardSize);
        this.tracker.putExtra("img_id", bundle.getString("img_id", null));
        String string = bundle.getString("res_expired", "false");
        this.tracker.putExtra("res_expired", string);
        this.isReview = bundle.getBoolean("is_review", false);
        this.tracker.putExtra("is_review", "" + this.isReview);
        // Only a case-insensitive "true" gives true; a missing key defaults to "false".
        boolean parseBoolean = Boolean.parseBoolean(string);
        this.themeResId = bundle.getString("theme_res_id", null);
        this.themeResType = bundle.getString("theme_res_type", null);
        Uri cardUri = (Uri) bundle.getParcelable("card_uri");
        // A package exists only with a card_uri. isDefaultRes can become true only on a tablet
        // whose bundle says "1".
        if (cardUri != null) {
            uriResPackage = new CardUriResPackage(this.tracker, this.context.getContentResolver(), cardUri);
            if (FeatureSwitch.isTablet()) {
                String string2 = bundle.getString("is_default_res");
                Tracker tracker3 = this.tracker;
                tracker3.logDebug(TAG, "beInflated is_default_res=" + string2);
                this.isDefaultRes = "1".equals(string2);
            } else {
                this.isDefaultRes = false;
            }
        } else {
            uriResPackage = null;
            this.isDefaultRes = false;
        }
        Tracker tracker4 = this.tracker;
        tracker4.logDebug(TAG, "beInflated newRes=" + uriResPackage + " oldRes=" + this.resPackage);
        // The bundle must carry card_id, since the new id is dereferenced here.
        boolean equals = str2.equals(str);
        // Same live card with a package, and either no new uri or one with the same string form: a
        // changed expiry switches to state 0 or reloads via -1. An unchanged expiry only
        // re-notifies the host when a root exists.
        if (!this.isDestroyed && equals && this.resPackage != null && (uriResPackage == null || uriResPackage.toString().equals(this.resPackage.toString()))) {
            if (parseBoolean != this.expired) {
                Tracker tracker5 = this.tracker;
                tracker5.logDebug(TAG, "beInflated isSameCard updateExpired " + parseBoolean + " cardId:" + str2);
                Tracker tracker6 = this.tracker;
                tracker6.logVerbose(TAG, "updateExpired isExpired=" + parseBoolean);
                this.expired = parseBoolean;
                if (this.expired) {
                    changeState(0);
                } else {
                    changeState(-1);
                }
                return 0;
            } else if (this.rootLayout != null) {
                Tracker tracker7 = this.tracker;
                tracker7.logDebug(TAG, "beInflated isSameCard onLoadView cardId:" + str2);
                onLoadView();
                return 0;
            }
        }
        this.expired = parseBoolean;
        // The old id is put back briefly so onDestroy clears the old card's cardSizes entry and
        // directory. Cleanup, which deletes that directory, runs only when the id changed.
        if (str != null) {
            boolean z = !equals;
            Tracker tracker8 = this.tracker;
            tracker8.logDebug(TAG, "beInflated oldCardId serviceOnDestroy cleanUp:" + z + " cardId:" + str2);
            this.cardInfo.cardId = str;
            onDestroy(z);
            this.cardInfo.cardId = str2;
        }
        this.isDestroyed = false;
        // Without a root the service is created from scratch. Otherwise the new package replaces
        // the old one and reloadRes rebuilds the engine.
        if (this.rootLayout == null) {
            Tracker tracker9 = this.tracker;
            tracker9.logDebug(TAG, "beInflated mRoot=null serviceOnCreate cardId:" + str2);
            return onServiceCreate(context, uriResPackage, false);
        }
        Tracker tracker10 = this.tracker;
        StringBuilder sb = TextBuilder.of("beInflated mRoot = ");
        sb.append(this.rootLayout);
        sb.append(" reloadRes cardId:");
        sb.append(str2);
        tracker10.logDebug(TAG, sb.toString());
        this.resPackage = uriResPackage;
        reloadRes();
        return 0;
    }

    /**
     * Returns null if the directory cannot be listed or an exception occurs. Any subdirectory
     * starting with "advance" is resolved through resolveAdvanceDir. Otherwise the path is
     * dir/<label>/, where the label comes from a positive currentMorphSize, or else from
     * this.cardInfo.cardSize rather than info's. For example, size "2x2" with no morph size gives
     * ".../abc/2x2/".
     */
    public String getResPathForSize(File dir, CardInfo info) {
        boolean hasAdvance;
        try {
            File[] files = dir.listFiles();
            if (files == null) {
                return null;
            }
            if (Arrays.stream(files).filter(new Predicate<File>() {
                @Override
                public boolean test(File file) {
                    return file.isDirectory() && file.getName().startsWith("advance");
                }
            }).count() > 0) {
                hasAdvance = true;
            } else {
                hasAdvance = false;
            }
            this.tracker.logDebug(TAG, "the card is not morph size, " + hasAdvance);
            if (hasAdvance) {
                return BaseLockscreenService.resolveAdvanceDir(dir);
            }
            String sizeLabel = this.cardInfo.cardSize;
            Integer num = info.currentMorphSize;
            if (!(num == null || num.intValue() <= 0)) {
                sizeLabel = CardSize.getSize(info.currentMorphSize.intValue()).getLabel();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(dir.getAbsolutePath());
            sb.append(File.separator);
            sb.append(sizeLabel);
            sb.append(File.separator);
            return sb.toString();
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.of("getRealPathWithCardSize failed! e="), "Engine", "LockscreenService");
            return null;
        }
    }

    /**
     * Splits the comma list stored on cardInfo; the cardId argument is used only for logging.
     * Entries that fail to parse become null elements, so "1,x,3" gives [1, null, 3]. An empty or
     * null list gives an empty list.
     */
    public List<Integer> getSupportMorphSizes(String cardId) {
        this.tracker.logDebug(TAG, "card " + cardId + ", start get support morph size");
        String supportMorphSizes = this.cardInfo.supportMorphSizes;
        if (supportMorphSizes != null && !supportMorphSizes.isEmpty()) {
            List<Integer> list = Arrays.asList(this.cardInfo.supportMorphSizes.split(",")).stream().map(new Function<String, Integer>() {
                @Override
                public Integer apply(String size) {
                    try {
                        return Integer.parseInt(size);
                    } catch (Exception unused) {
                        return null;
                    }
                }
            }).collect(Collectors.toList());
            for (Integer num : list) {
                this.tracker.logDebug(TAG, "card " + cardId + ", support morph size " + num);
            }
            return list;
        }
        this.tracker.logDebug(TAG, "card " + cardId + ", support morph sizes is empty");
        return Collections.emptyList();
    }

    /**
     * Pushes the card's ids into engine variables. theme_res_id is first set to masterId and then
     * overridden by themeResId when that is non-null. Each missing value falls back to
     * loadPersisted for its key. The card size variable is refreshed from the tracker's card_size
     * extra.
     */
    protected void onLoadComplete() {
        if (this.engine != null) {
            this.tracker.logDebug(TAG, "onLoadComplete masterId=" + this.cardInfo.masterId + " mThemeResId=" + this.themeResId + " enterId=" + this.cardInfo.themeEnterId + " mThemeResType=" + this.themeResType);
            VariableManager variableManager = this.engine.getEngine().variableManager;
            variableManager.setPersistentValue("theme_res_id", this.cardInfo.masterId);
            String themeResId = this.themeResId;
            if (themeResId != null) {
                variableManager.setPersistentValue("theme_res_id", themeResId);
            } else {
                variableManager.loadPersisted("theme_res_id");
            }
            if (TextUtils.isEmpty(this.cardInfo.themeEnterId)) {
                variableManager.loadPersisted("theme_enter_id");
            } else {
                variableManager.setPersistentValue("theme_enter_id", this.cardInfo.themeEnterId);
            }
            String themeResType = this.themeResType;
            if (themeResType != null) {
                variableManager.setPersistentValue("theme_res_type", themeResType);
            } else {
                variableManager.loadPersisted("theme_res_type");
            }
            variableManager.setValue("theme_card_size", this.tracker.getExtra("card_size"));
        }
    }

    /**
     * While alive, the bundle is always kept for buildEngineManager, but a resize is acted on only
     * in state -1. Before the load completes only the view args change. The "morph_card" scene
     * rebuilds from saved card info at a target size, and any other scene loads a new view and
     * crossfades.
     */
    public void onSizeChange(@NonNull Bundle bundle) {
        this.tracker.logDebug(TAG, TextBuilder.of("onSizeChange state=").append(this.state).append(" mDestroyed=").append(this.isDestroyed).toString());
        if (!this.isDestroyed) {
            this.sizeBundle = bundle;
            if (this.state != -1) {
                return;
            }
            if (this.rootLayout == null || this.engine == null) {
                StringBuilder sb = TextBuilder.of("onSizeChange load view failed! mRoot = ");
                sb.append(this.rootLayout);
                sb.append(", mEngineManager = ");
                sb.append(this.engine);
                this.tracker.logInfo(TAG, sb.toString());
            } else {
                StringBuilder sb = TextBuilder.of("onSizeChange mRoot.getChildAt(0) = ");
                sb.append(this.rootLayout.getChildAt(0));
                sb.append(" mLoadViewComplete=");
                sb.append(this.loadComplete);
                this.tracker.logDebug(TAG, sb.toString());
                // The pending load has not attached its view yet, so updating the args is enough
                // for it to use the new size.
                if (!this.loadComplete) {
                    this.engine.setViewArgs(createViewArgs(bundle));
                } else if ("morph_card".equals(bundle.getString("scene"))) {
                    File file = new File(getCardDirectory(), "card_info");
                    CardInfo savedInfo = CardInfo.read(file);
                    if (savedInfo != null) {
                        this.cardInfo.cardMd5 = savedInfo.cardMd5;
                        this.cardInfo.cardId = savedInfo.cardId;
                        this.cardInfo.masterId = savedInfo.masterId;
                        this.cardInfo.cardSize = savedInfo.cardSize;
                        this.cardInfo.cardEntry = savedInfo.cardEntry;
                        this.cardInfo.themeEnterId = savedInfo.themeEnterId;
                        this.cardInfo.supportMorphSizes = savedInfo.supportMorphSizes;
                        this.cardInfo.mutable = savedInfo.mutable;
                        int targetSize = bundle.getInt("target_size", 1);
                        this.cardInfo.currentMorphSize = Integer.valueOf(targetSize);
                        this.cardInfo.cardSize = CardSize.getSize(targetSize).getLabel();
                        String[] sides = this.cardInfo.cardSize.split("x");
                        this.cardInfo.cardEntry = String.format("/w%s_h%s/", new Object[]{sides[0], sides[1]});
                    }
                    this.tracker.putExtra("card_size", this.cardInfo.cardSize);
                    // A fresh root is used, so the new view is its only child; the host receives
                    // it through onLoadView below.
                    this.rootLayout = new FrameLayout(this.context);
                    String cardId = this.cardInfo.cardId;
                    int width = bundle.getInt("card_width", 0);
                    int height = bundle.getInt("card_height", 0);
                    int[] lastSize = cardSizes.get(cardId);
                    // A size equal to the one recorded for this card is skipped.
                    if (lastSize == null || lastSize.length <= 1 || width != lastSize[0] || height != lastSize[1]) {
                        this.engine.setViewArgs(createViewArgs(bundle));
                        // Only sizes with both sides non-zero are recorded here.
                        if (!(width == 0 || height == 0)) {
                            cardSizes.put(cardId, new int[]{width, height});
                        }
                        StringBuilder message = TextBuilder.of("morph onSizeChange loadNewView cardWidth:");
                        message.append(width);
                        message.append(" cardHeight:");
                        message.append(height);
                        message.append(" cardId:");
                        message.append(cardId);
                        this.tracker.logDebug(TAG, message.toString());
                        loadNewView(bundle);
                        onLoadView();
                        // Persists the new morph size and entry so later reads of card_info see
                        // them.
                        this.cardInfo.saveTo(new File(getCardDirectory(), "card_info"));
                    } else {
                        this.tracker.logDebug(TAG, "morph onSizeChange, size same return: " + cardId);
                    }
                } else {
                    String cardId = this.cardInfo.cardId;
                    int width = bundle.getInt("card_width", 0);
                    int height = bundle.getInt("card_height", 0);
                    int[] lastSize = cardSizes.get(cardId);
                    if (lastSize == null || lastSize.length <= 1 || width != lastSize[0] || height != lastSize[1]) {
                        // On tablets the engine resizes in place without a new view, and a
                        // successful change closes any fullscreen dialog. The size is not recorded
                        // in cardSizes on this path, and every case returns here.
                        if (FeatureSwitch.isTablet()) {
                            boolean changed = this.engine.getEngine().onSizeChanged(width, height);
                            this.tracker.logWarn(TAG, "handleSizeChangeOfNormalScene isChanged=" + changed);
                            if (changed) {
                                Marker dialogManager = this.engine.getDialogManager();
                                if (dialogManager != null) {
                                    ((FullscreenDialogManager) dialogManager).closeDialog();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        this.engine.setViewArgs(createViewArgs(bundle));
                        // Unlike the morph branch, this records the size even when a side is 0.
                        cardSizes.put(cardId, new int[]{width, height});
                        StringBuilder message = TextBuilder.of("normal onSizeChange loadNewView cardWidth:");
                        message.append(width);
                        message.append(" cardHeight:");
                        message.append(height);
                        message.append(" cardId:");
                        message.append(cardId);
                        this.tracker.logDebug(TAG, message.toString());
                        loadNewView(bundle);
                        // remember the old children's alpha so the fade-out never exceeds it
                        for (int i = 0; i < ((ViewGroup) this.rootLayout.getChildAt(0)).getChildCount(); i++) {
                            View child = ((ViewGroup) this.rootLayout.getChildAt(0)).getChildAt(i);
                            this.childAlphas.add(Float.valueOf(child.getAlpha()));
                        }
                        // loadNewView left the old view at index 0 and the new one at index 1.
                        // They fade 1 to 0.3 and 0.3 to 1 together over 520 ms.
                        Animator fadeOut = createAlphaAnimator(this.rootLayout.getChildAt(0), 1.0f, 0.3f);
                        Animator fadeIn = createAlphaAnimator(this.rootLayout.getChildAt(1), 0.3f, 1.0f);
                        if (fadeOut == null || fadeIn == null) {
                            this.tracker.logVerbose(TAG, "transitionAnimationStart, animator null");
                            return;
                        }
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(fadeIn).with(fadeOut);
                        animatorSet.addListener(new ChildCleanupListener(this));
                        animatorSet.start();
                    } else {
                        this.tracker.logDebug(TAG, "normal onSizeChange, size same return: " + cardId);
                    }
                }
            }
        }
    }

    public void dispatchJson(JSONObject json) {
        // Without an engine the data is dropped.
        if (this.engine != null) {
            this.engine.getEngine().applyJsonData(json);
        }
    }

    @Override
    public synchronized void onScreenTurnedOn() {
        this.tracker.logDebug(TAG, "onScreenTurnedOn");
    }

    @Override
    public void onFinishInflate() {
        this.tracker.logDebug(TAG, "onFinishInflate");
    }

    /**
     * Before the load completes, clearing showing stops the load from replaying an earlier show.
     */
    @Override
    public synchronized void onHide() {
        // When the view is loaded and showing, clears showing and pauses the service; a repeated
        // hide does nothing.
        if (!this.loadComplete) {
            this.showing = false;
            this.tracker.logDebug(TAG, "onHide but load is not complete!");
            return;
        } else if (!this.showing) {
            this.tracker.logDebug(TAG, "onHide\uff0c!mOnShow, return");
            return;
        } else {
            if (this.rootLayout != null) {
                this.tracker.logDebug(TAG, "onHide, mRoot: " + this.rootLayout + " childCount: " + this.rootLayout.getChildCount());
            }
            this.showing = false;
            pauseService();
        }
    }

    @Override
    public synchronized void onShow() {
        // Before the load, this only records the request so loadCardView can replay it. Once
        // loaded, every call resumes and rechecks memory, even when already showing.
        if (!this.loadComplete) {
            this.tracker.logDebug(TAG, "onShow but load is not complete!");
            this.showing = true;
            return;
        }
        if (this.showing) {
            resumeService();
            checkMaskView();
            this.tracker.logDebug(TAG, "onShow\uff0cmOnShow, return");
        } else {
            if (this.rootLayout != null) {
                this.tracker.logDebug(TAG, "onShow, mRoot: " + this.rootLayout + " childCount: " + this.rootLayout.getChildCount());
            }
            this.showing = true;
            resumeService();
            checkMaskView();
        }
    }

    @Override
    public synchronized void onScreenTurnedOff() {
        this.tracker.logDebug(TAG, "onScreenTurnedOff");
    }

    @Override
    public void onDestroy(boolean cleanUp) {
        // Clears the root's children and destroys through the base class. It also drops the
        // package and the cardSizes entry for the current card id. With cleanUp, the directory
        // path is computed now and handed to a ThemeTaskRunnable on the I/O executor, so a later
        // card id change does not affect which directory it gets.
        this.tracker.logDebug(TAG, "serviceOnDestroy cleanUp=" + cleanUp);
        FrameLayout frameLayout = this.rootLayout;
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
        super.onDestroy(cleanUp);
        this.resPackage = null;
        cardSizes.remove(this.cardInfo.cardId);
        if (cleanUp) {
            File cardDirectory = getCardDirectory();
            ioExecutor.execute(new ThemeTaskRunnable(cardDirectory));
        }
    }

    @Override
    protected EngineManager createEngine() {
        // Uses the same sizing rules as reloadRes, based on cardBundle.
        return buildEngineManager(this.cardBundle);
    }

    @Override
    public void onInitLayout(Context context, @Nullable ResPackage resPackage, boolean restart) {
        // Needs an existing engine, otherwise it returns without recording the package. Resetting
        // state to -1 lets changeState show errors from this load again. Only a tablet default
        // package skips loading and goes to resource error state.
        EngineManager engineManager = this.engine;
        if (engineManager == null) {
            this.tracker.logWarn(TAG, "loadResPackage engine manager is null!");
            return;
        }
        this.resPackage = resPackage;
        this.state = -1;
        if (!FeatureSwitch.isTablet() || !this.isDefaultRes) {
            ioExecutor.execute(new DispatchRunnable(this, engineManager, resPackage));
            return;
        }
        this.tracker.logInfo(TAG, "loadResPackage is default res package!");
        changeState(2);
    }

    @Override
    public boolean startActivity(Intent intent) {
        // Passes a copy of the intent and the root to the host's startActivity by reflection. Any
        // non-Boolean result, including null, counts as false.
        Object result = ReflectUtil.invokeInstanceMethod(this.hostObject, "startActivity", this.rootLayout, new Intent(intent));
        this.tracker.logDebug(TAG, "startActivity intent=" + intent + " result=" + result);
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        }
        return false;
    }
}
