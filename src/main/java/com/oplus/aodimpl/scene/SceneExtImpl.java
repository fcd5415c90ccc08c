/*
 * Forwards scene calls (layout init, large music card, view visibility) to a held ISceneInterface
 * delegate and tracks whether the insight style is active. The delegate starts as
 * ISceneInterface.Companion.getDEFAULT() and destroy puts it back to that value, so calls made
 * before or after destroy go to the default. One shared instance is obtained through getInstance.
 */
package com.oplus.aodimpl.scene;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oplus.aodimpl.AodRootLayout;
import com.oplus.aodimpl.utils.AodSettingsValueProxy;

import java.util.List;

public class SceneExtImpl implements ISceneInterface {
    public boolean mIsInsight = false;

    private static final String TAG = "SceneExtImpl";
    private static volatile SceneExtImpl instance = null;

    private ISceneInterface mISceneInterface = ISceneInterface.Companion.getDEFAULT();

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the synchronized second check stops two threads from each creating one.
     */
    public static SceneExtImpl getInstance() {
        if (instance == null) {
            synchronized (SceneExtImpl.class) {
                if (instance == null) {
                    instance = new SceneExtImpl();
                }
            }
        }
        return instance;
    }

    /**
     * True when initStyleType flagged insight or the stored clock selection equals 589841; either
     * condition alone is enough.
     */
    private boolean isInsightStyle(Context context) {
        int aodClockStyle = AodSettingsValueProxy.getAodClockSelectItem(context);
        return mIsInsight || aodClockStyle == 589841;
    }

    public SceneExtImpl() {

    }

    @Override
    public void destroy() {
        // Clears both pieces of state so the next style and delegate start fresh.
        mISceneInterface = ISceneInterface.Companion.getDEFAULT();
        mIsInsight = false;
    }

    @Override
    public void initStyleType(@NonNull String selectStyle) {
        // Only a substring match is checked, so any select string that contains "0090011" anywhere
        // turns the flag on.
        mIsInsight = selectStyle.contains("0090011");
    }

    @Override
    public void initSceneLayout() {
        mISceneInterface.initSceneLayout();
    }

    @Override
    public void initSceneInterface(@NonNull AodRootLayout rootLayout,
                                   @NonNull List<? extends View> containers,
                                   @NonNull Context cloudContext) {
    }

    @Override
    public boolean showLargeMusicCard(boolean from) {
        return mISceneInterface.showLargeMusicCard(from);
    }

    @Override
    public void showOrHideView(boolean show, int type) {
        mISceneInterface.showOrHideView(show, type);
    }
}
