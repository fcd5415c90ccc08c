/*
 * Builds the built-in style with the music scene switch on, then drives the music capsule through
 * host messages 1009 to 1011 and through the static AodInterface preview animator, checking
 * visibility, alpha and translation of the capsule, the clock and the container. send wraps one
 * boolean in a Bundle; settle then lets animations run out and lays the container out again, so
 * each check reads end states. Each test destroys its view in finally.
 */
package com.oplus.aodimpl.scene.manager.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.oplus.aodimpl.AodInterface;
import com.oplus.aodimpl.AodManager;
import com.oplus.egview.widget.BatteryView;
import com.oplus.egview.widget.view.AodSceneMusicViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The host's music capsule messages on the built-in style, seen in the capsule and clock views. */
@RunWith(RobolectricTestRunner.class)
public class MusicCapsuleTest {

    private FrameLayout mContainer;

    private AodManager mManager;

    /**
     * One key per message; each call passes the key that message is read with.
     */
    private void send(int id, String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        mManager.handleMessageFromAodViewManager(id, bundle);
        settle();
    }

    private void settle() {
        // Two seconds of looper time let the capsule animations finish before any value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mContainer.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        mContainer.layout(0, 0, 720, 1600);
    }

    /** Shows the built-in style with the music scene switched on. */
    private View show(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), "Setting_AodSceneMusicSwitchEnable", 1);
        mContainer = new FrameLayout(context);
        mManager = new AodManager(context);
        // A null path selects the built-in style, which contains the capsule.
        View root = mManager.getAODView(mContainer, context, null, new Object());
        mContainer.addView(root);
        return root;
    }

    @Test
    public void capsuleShowsExpandsShrinksMovesAndHides() {
        Context context = RuntimeEnvironment.getApplication();
        View root = show(context);
        settle();
        // The scene layout is set up on the first frame.
        root.getViewTreeObserver().dispatchOnPreDraw();
        settle();
        // Indices into the built-in clock group: the time under child 0, the battery under child
        // 2, the capsule's own time as child 3 and the capsule as child 4.
        ViewGroup clock = (ViewGroup) ((ViewGroup) root).getChildAt(0);
        View time = ((ViewGroup) clock.getChildAt(0)).getChildAt(0);
        View battery = ((ViewGroup) clock.getChildAt(2)).getChildAt(0);
        View defaultTime = clock.getChildAt(3);
        AodSceneMusicViewGroup capsule = (AodSceneMusicViewGroup) clock.getChildAt(4);
        try {
            // Hidden until the host reports media shown.
            assertEquals(View.GONE, capsule.getVisibility());

            send(1011, "key_media_shown", true);
            assertEquals(View.VISIBLE, capsule.getVisibility());
            assertEquals(1f, capsule.getAlpha(), 0f);
            // While the capsule shows, the battery view is gone; hiding the capsule at the end
            // brings it back.
            assertEquals(View.GONE, battery.getVisibility());

            // Expanded, the clock fades out and the capsule's own time fades in.
            send(1010, "key_goto_expanded", true);
            assertEquals(0f, time.getAlpha(), 0f);
            assertEquals(1f, defaultTime.getAlpha(), 0f);

            send(1010, "key_goto_expanded", false);
            assertEquals(1f, time.getAlpha(), 0f);
            assertEquals(0f, defaultTime.getAlpha(), 0f);

            // Moving takes the whole clock to the capsule's watched position.
            send(1009, "key_abort_flask", true);
            // The translation lands on the container that holds the root and equals the dimension
            // read from resources.
            assertEquals(context.getResources().getDimensionPixelSize(com.oplus.uiengine.R.dimen
                    .aod_animation_for_music_capsule_margin_top_when_aod_watched), mContainer.getTranslationY(), 0f);

            send(1011, "key_media_shown", false);
            assertEquals(View.GONE, capsule.getVisibility());
            assertEquals(View.VISIBLE, battery.getVisibility());
        } finally {
            mManager.destoryRootView();
        }
    }

    @Test
    public void portraitPreviewFadesTheCapsuleInWhenShown() {
        Context context = RuntimeEnvironment.getApplication();
        View root = show(context);
        // The animator runs only on views attached to a window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(mContainer);
        settle();
        // Child 4 of the clock group, as in the test above.
        View capsule = ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(4);
        try {
            // The static call reaches the view built by show without a reference to the manager;
            // false fades the capsule to 0 and true back to 1, each over 100 ms, which the 2 s
            // settle outlasts.
            AodInterface.portraitPreviewSceneAnimator(context, false, 100L, new LinearInterpolator());
            settle();
            assertEquals(0f, capsule.getAlpha(), 0f);
            AodInterface.portraitPreviewSceneAnimator(context, true, 100L, new LinearInterpolator());
            settle();
            assertEquals(1f, capsule.getAlpha(), 0f);
        } finally {
            mManager.destoryRootView();
        }
    }
}
