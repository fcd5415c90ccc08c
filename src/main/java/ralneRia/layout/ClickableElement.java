/*
 * Settles a drag when the touch is released. If the drag did not cross an edge of the target's
 * bounds, the element snaps back to its origin. A crossing drag, or state 2, fires the target's
 * trigger, sets the target to state 4 and unlocks, passing the target's intent when one is set.
 * Releases are ignored while touchEnabled is 0.
 */
package ralneRia.layout;

import ralneRia.clock.ThemeEngine;

public class ClickableElement extends TouchBase{

	public ClickableElement(ThemeEngine context) {
		super(context);
	}

	@Override
	public void onTouchUp(float x, float y) {
		if(touchEnabled.getValue() == 0f)
			return;
		
		boolean touchednotClicked = false;
		// State 2 skips the edge check and goes straight to the trigger path.
		if (state != 2) {
			if (target != null) {
				// the drag crossed one of the edges of the target bounds
				touchednotClicked = 
					 (dragController.getX() >= target.bounds.left && dragController.getStartX() < target.bounds.left) ||
					 (dragController.getX() <= target.bounds.right && dragController.getStartX() > target.bounds.right) ||
					 
					  (dragController.getY() >= target.bounds.top && dragController.getStartY() < target.bounds.top) ||
					  (dragController.getY() <= target.bounds.bottom && dragController.getStartY() > target.bounds.bottom);
			}
			
			// For example, a drag starting at x 10 and ending at x 60 against a left edge at 50
			// crosses that edge and falls through to the trigger.
			if(!touchednotClicked)
			{
				vibrate(50);
				dragController.moveTo(originX.getValue(), originY.getValue(), this, moveListener);
				return;
			}
		}

		if (target.trigger != null)
			target.trigger.trigger();
		
		target.setState(4);
		
		if(target.intent != null)
			engine.host.unlockWithStartActivity(target.intent);
		else {
			engine.notifyUnlock();
		}
		
		// After 100 ms the element is moved to (-1, 0) instead of back to its origin.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dragController.moveTo(-1f, 0f, ClickableElement.this, moveListener);
			}
		}, 100);
	}

}
