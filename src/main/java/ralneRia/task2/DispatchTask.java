/*
 * Carries one deferred call as a kind code plus a target and an argument, so it can be passed
 * anywhere a Runnable is taken. Each constructor fixes the kind and stores its two parameters. run
 * switches on the kind, casts the fields back to the types that constructor took, and makes the
 * matching call. The fields are final and set only by these constructors, so each kind reaches run
 * with fields of the types its case expects.
 */
package ralneRia.task2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.oplus.egview.typeface.EgTypefaceLoader;
import com.oplus.egview.widget.AodCropOperationView;
import com.oplus.physicsengine.engine.Mover;
import com.oplus.physicsengine.engine.PhysicsWorld;
import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.data.PeriodDataBean;
import com.oplus.statistics.strategy.ChattyEventTracker;
import com.belnevio.engine.lk_oneshot.ResGroupElement;
import com.belnevio.engine.lk_view.StereoGroup;

import java.util.List;

import ralneRia.element.EngineHost;
import ralneRia.parse.Fallen3DRenderer;
import ralneRia.lockscreen.RenderErrorReporter;
import ralneRia.particle.ImageSystem;
import ralneRia.compat.Controller;

/**
 * Runnable that performs one of several deferred calls, selected by {@code kind}.
 */
public final class DispatchTask implements Runnable {

    /**
     * The call's parameter; its real type depends on kind.
     */
    public final Object argument;

    /**
     * From 0 to 11, one value per constructor; 11 is served by the default branch.
     */
    public final int kind;

    /**
     * The object the call acts on, except for kind 3, where it is the data record passed second.
     */
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EgTypefaceLoader.loadTypefaces((EgTypefaceLoader) this.target, (Context) this.argument);
                return;
            case 1:
                AodCropOperationView.fitCenterImageBitmap((AodCropOperationView) this.target, (Bitmap) this.argument);
                return;
            case 2:
                PhysicsWorld.attachMover((PhysicsWorld) this.target, (Mover) this.argument);
                return;
            case 3:
                // Kind 3 passes argument first and target second, matching the Context-then-record
                // order of its constructor.
                OplusTrack.recordPeriodData((Context) this.argument, (PeriodDataBean) this.target);
                return;
            case 4:
                ChattyEventTracker.flushEvents((ChattyEventTracker) this.target, (Context) this.argument);
                return;
            case 5:
                Fallen3DRenderer.loadSource((Fallen3DRenderer) this.target, (String) this.argument);
                return;
            case 6:
                ImageSystem.setSource((ImageSystem) this.target, (String) this.argument);
                return;
            case 7:
                // The target is assigned to a FrameLayout, so ResGroupElement must be a
                // FrameLayout subclass for this to compile.
                FrameLayout group = (ResGroupElement) this.target;
                View view = (View) this.argument;
                // -2 is WRAP_CONTENT, so the view is added at its own size in both directions.
                group.addView(view, new FrameLayout.LayoutParams(-2, -2));
                return;
            case 8:
                StereoGroup.addElementViewOnUi((StereoGroup) this.target, (EngineHost) this.argument);
                return;
            case 9:
                Controller.applyValue((Controller) this.target, (String) this.argument);
                return;
            case 10:
                Controller.applyList((Controller) this.target, (List) this.argument);
                return;
            // Reached only by kind 11, since every other kind has its own case.
            default:
                RenderErrorReporter.reportRenderError((RenderErrorReporter) this.target, (String) this.argument);
        }
    }

    /**
     * Takes argument first, unlike every other constructor here.
     */
    public DispatchTask(Context argument, PeriodDataBean target) {
        this.kind = 3;
        this.argument = argument;
        this.target = target;
    }

    public DispatchTask(EgTypefaceLoader target, Context argument) {
        this.kind = 0;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(AodCropOperationView target, Bitmap argument) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(PhysicsWorld target, Mover argument) {
        this.kind = 2;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(ChattyEventTracker target, Context argument) {
        this.kind = 4;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(ResGroupElement target, View argument) {
        this.kind = 7;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(StereoGroup target, EngineHost argument) {
        this.kind = 8;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(Fallen3DRenderer target, String argument) {
        this.kind = 5;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(ImageSystem target, String argument) {
        this.kind = 6;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(Controller target, String argument) {
        this.kind = 9;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Overloads the String constructor for Controller: a List argument selects kind 10, a String
     * selects kind 9.
     */
    public DispatchTask(Controller target, List argument) {
        this.kind = 10;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(RenderErrorReporter target, String argument) {
        this.kind = 11;
        this.target = target;
        this.argument = argument;
    }
}
