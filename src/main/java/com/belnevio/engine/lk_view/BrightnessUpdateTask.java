/*
 * Runs after one brightness measurement and writes a value for each variable collected by the
 * owning AreaChecker.
 */
package com.belnevio.engine.lk_view;

import java.util.Objects;

import ralneRia.compat.Logger2;
import ralneRia.provider.ContentProviderVariable;

class BrightnessUpdateTask implements Runnable {
	final AreaChecker owner;
	final float brightness;
	
	BrightnessUpdateTask(AreaChecker target, float brightness) {
		owner = target;
		this.brightness = brightness;
	}

	@Override
	public void run() {
		if (owner.engine.destroyed) return;
		String value;
		for (ContentProviderVariable cpv : owner.variables) {
			value = null;
			String column = cpv.column;
			String key = cpv.variableName;
			// The threshold is 196 inclusive, so 150 gives "1" and 200 gives "0".
			if ("is_light".equals(column)) {
				value = brightness <= 196.0f ? "1" : "0";
			} else if ("brightness".equals(column)) {
				value = String.valueOf(brightness);
			}
			Objects.requireNonNull(owner.engine.getTracker());
			if (Logger2.debugEnabled) {
				owner.engine.debug("AreaChecker", "updateVariables name=" + key + " value=" + value);
			}
			// For a column other than is_light or brightness, value is still null when it is
			// passed here.
			owner.engine.variableManager.setValue(key, value);
		}
	}
}
