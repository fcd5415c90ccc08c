/*
 * Shows at most one full-screen child-card dialog at a time over the engine held by an
 * EngineManager. showDialog builds a FullscreenDialogLoader whose factory creates a ChildEngine
 * tied to the current engine, and loads its view from that engine's resource directory. It then
 * finds an Activity context to host the dialog and links show and dismiss to the loader's resume
 * and destroy. closeDialog and the dismiss listener both clear the shared dialog field.
 */
package ralneRia.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewParent;

import com.renrenix.engine.enginemanager.EngineManager;

import ralneRia.host.WidgetHost;
import ralneRia.clock.ThemeEngine;
import ralneRia.engine2.ComponentFactory;
import ralneRia.element.Marker;
import ralneRia.util.TextBuilder;

public class FullscreenDialogManager implements Marker, ralneRia.dialog.DialogController {

    private final EngineManager engineManager;
    // 当前显示的全屏dialog
    private volatile Dialog dialog;

    public FullscreenDialogManager(EngineManager manager) {
        this.engineManager = manager;
    }

    /**
     * 关闭dialog
     */
    public void closeDialog() {
        engineManager.getEngine().log("FullscreenDialogManager", TextBuilder.newBuilder("closeFullscreenDialog dialog=").append(dialog).toString());
        if (dialog != null) {
            // The field is cleared before dismissing. The dismiss listener then destroys the
            // loader and sets the field to null again.
            Dialog oldDialog = dialog;
            dialog = null;
            oldDialog.dismiss();
        }
    }

    /**
     * 创建子卡片Dialog
     *
     * @param overrideName 加载子卡片地址
     */
    public void showDialog(String overrideName) {
        // A second call while a dialog is showing is ignored with a warning.
        if (dialog != null) {
            engineManager.getEngine().logWarn("FullscreenDialogManager", "showFullscreenDialog dialog is not null!");
            return;
        }
        FullscreenDialogLoader dialogLoader = new FullscreenDialogLoader(engineManager, overrideName);
        dialogLoader.init();
        View view = dialogLoader.loadView(engineManager.getEngine().resourceDir);
        // If loading yields no view, no dialog is created and the field stays null.
        if (view != null) {
            Context dialogContext = engineManager.getContext();
            findActivity:
            {
                // When the manager's context is not an Activity, the code walks up the engine root
                // view's parents and takes the first whose context is an Activity. If none
                // qualifies, the last parent's context is used. If the root has no View parent,
                // the original context is kept.
                if (!(dialogContext instanceof Activity)) {
                    // 非Activity上下文时沿父View向上查找Activity上下文
                    ViewParent viewParent = engineManager.getEngine().rootView.getParent();
                    while (viewParent instanceof View) {
                        dialogContext = ((View) viewParent).getContext();
                        engineManager.getEngine().log("FullscreenDialogManager", "showFullscreenDialog parent=" + viewParent + " context=" + dialogContext + " isActivity=" + (dialogContext instanceof Activity));
                        if (dialogContext instanceof Activity) {
                            // The labeled break leaves the block at once and skips the final
                            // context log.
                            break findActivity;
                        }
                        viewParent = viewParent.getParent();
                    }
                }
                engineManager.getEngine().log("FullscreenDialogManager", "showFullscreenDialog context=" + dialogContext);
            }
            FullscreenDialog aDialog = new FullscreenDialog(dialogContext);
            aDialog.setLogger(engineManager.getEngine().getTracker());
            aDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The loader is resumed only once the window is actually shown.
                    dialogLoader.onResume();
                }
            });
            aDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Every dismissal path, whether Home, recents or closeDialog, ends here and
                    // destroys the loader.
                    dialogLoader.onDestroy();
                    FullscreenDialogManager.this.dialog = null;
                }
            });
            aDialog.setContentView(view);
            // Set before show, so a showDialog call made during show is rejected.
            dialog = aDialog;
            aDialog.show();
        }
    }

    /**
     * A card engine manager whose engine is a ChildEngine of the outer manager's current engine,
     * loading the overrideName layout. It reuses the outer manager's activity launcher and dialog
     * manager.
     */
    public static class FullscreenDialogLoader extends CardEngineManagerImpl {

        private final EngineManager manager;

        public FullscreenDialogLoader(EngineManager engineManager, String overrideName) {
            // getEngine() is called only when the factory's create runs, not when the loader is
            // constructed.
            super(engineManager.getContext(), new ComponentFactory() {
                @Override
                public ThemeEngine create(Context context, WidgetHost host) {
                    return new ChildEngine(engineManager.getEngine(), context, host, overrideName);
                }
            });

            setISoundVibrateUtil(new EnabledFeature());
            setActivityLauncher(engineManager.getActivityLauncher());
            this.manager = engineManager;
        }

        @Override
        public Marker getDialogManager() {
            // Dialog requests from the child card are handled by the outer manager's dialog
            // manager.
            return manager.getDialogManager();
        }
    }

}
