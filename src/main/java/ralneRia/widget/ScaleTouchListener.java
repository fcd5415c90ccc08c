/*
 * Touch listener that passes each event, together with the touched view and the stored
 * ScaleGestureDetector, to EngineView.dispatchGestureEvent for its EngineView. It then returns
 * true, so Android treats the event as consumed and keeps sending the rest of that gesture to this
 * listener.
 */
package ralneRia.widget;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.belnevio.engine.lk_view.EngineView;

public final class ScaleTouchListener implements android.view.View.OnTouchListener {

    public final EngineView engineView;

    public final ScaleGestureDetector scaleGestureDetector;
    
    public ScaleTouchListener(EngineView engineView, ScaleGestureDetector detector) {
    	this.engineView = engineView;
    	this.scaleGestureDetector = detector;
    }
    
	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
        EngineView.dispatchGestureEvent(this.engineView, this.scaleGestureDetector, view, event);
		return true;
	}
	
}
