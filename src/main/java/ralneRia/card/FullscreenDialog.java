/*
 * A Dialog that fills the screen with a transparent, undimmed window drawn behind the system bars.
 * It closes itself when the user presses Home or opens recent apps. While started, it holds a
 * broadcast receiver for the system close-dialogs action, and dismiss unregisters it. Logging goes
 * through a Tracker that callers may replace with setLogger.
 */
package ralneRia.card;

import ralneRia.logging.ErrorLog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ralneRia.compat.Tracker;
import ralneRia.util.TextBuilder;

public class FullscreenDialog extends Dialog {

    private Tracker logger;
    private BroadcastReceiver receiver = null;


    public FullscreenDialog(Context context) {
        super(context);
        // The default tracker, used until setLogger replaces it.
        logger = Tracker.getInstance();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The current attributes are copied, so only width and height change.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        // Window features must be requested before content is set. Doing it in the constructor
        // keeps it ahead of any setContentView by callers.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    public void setLogger(Tracker tracker) {
        logger = tracker;
    }

    @Override
    public void dismiss() {
        logger.logDebug("FullscreenDialog", "dismiss");
        // The receiver is non-null only between onStart and the first dismiss. An unregister
        // failure is logged so the dismiss still completes.
        if (receiver != null) {
            try {
                getContext().unregisterReceiver(receiver);
            } catch (Exception ex) {
                ErrorLog.logError(ex, TextBuilder.newBuilder("unregisterReceiver failed! "), "Engine", "FullscreenDialog");
            }
            // Cleared so that a second dismiss does not try to unregister again.
            receiver = null;
        }
        super.dismiss();
    }

    @Override
    protected void onStart() {
        logger.logDebug("FullscreenDialog", "onStart");
        super.onStart();
        // 按下 Home 键或最近任务键时关闭对话框
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                logger.logDebug("FullscreenDialog", "onReceive action=" + action);
                if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                    String reason = intent.getStringExtra("reason");
                    logger.logDebug("FullscreenDialog", "onReceive reason=" + reason);
                    // Only these two reasons dismiss the dialog. Other reasons for closing system
                    // dialogs are logged and ignored.
                    if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                        dismiss();
                    }
                }
            }
        };
        try {
            // A failed registration is only logged, and the dialog then stays open without Home or
            // recents handling.
            getContext().registerReceiver(receiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"), Context.RECEIVER_EXPORTED);
        } catch (Exception ex) {
            ErrorLog.logError(ex, TextBuilder.newBuilder("registerReceiver failed! "), "Engine", "FullscreenDialog");
        }
    }

    @Override
    protected void onStop() {
        logger.logDebug("FullscreenDialog", "onStop");
        super.onStop();
    }

    @Override
    public void show() {
        // Window setup runs before super.show, so the first frame is already full-screen,
        // transparent and free of animation.
        getWindow().setWindowAnimations(0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setDecorFitsSystemWindows(false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // A dim amount of 0 leaves the content behind the dialog undarkened.
        getWindow().setDimAmount(0.0F);
        super.show();
        // After show, the background, full size and zero decor padding are applied once more to
        // the now-attached window.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }
}
