/*
 * Parses the latest rect string of an AreaChecker once, after any number of queued changes have
 * been merged.
 */
package com.belnevio.engine.lk_view;

import android.text.TextUtils;

import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

class RectParseTask implements Runnable {
	final AreaChecker owner;
	
	RectParseTask(AreaChecker target) {
		owner = target;
	}

	@Override
	public void run() {
		// Cleared first so that a change arriving during or after this run posts a new task.
		owner.checkTask = null;
		if (TextUtils.isEmpty(owner.rectValue)) {
			return;
		}
		if (owner.engine.destroyed) return;
		// Fewer than four parts or a non-number throws inside parseRect; this is logged and the
		// previous rect is kept.
		try {
			AreaChecker.parseRect(owner, owner.rectValue);
		} catch (Exception e) {
			ErrorLog.logError(e, TextBuilder.create("onRectChanged parse rect failed! "), "Engine", "AreaChecker");
		}
	}
}
