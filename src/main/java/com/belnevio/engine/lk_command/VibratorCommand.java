/*
 * Starts or cancels a vibration through the host's sound and vibrate utility, using expressions
 * parsed from the element's spacetime, duration, loop and stop attributes. Each execute first
 * checks that the utility exists. It then evaluates stop, and a positive value cancels the current
 * vibration. Otherwise it builds a two-entry pattern from spacetime and duration and vibrates,
 * looping only when loop evaluates to exactly 1. A looping request made while the theme is not
 * resumed also sends a script error event, but the vibration still runs.
 */
package com.belnevio.engine.lk_command;

import android.content.Context;
import android.os.Vibrator;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.SoundVibrator;
import ralneRia.sound.SoundVibrateUtil;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.expression.ExpressionValue;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;

public class VibratorCommand extends BaseCommand {
	private Vibrator vibrator;
	private ThemeEngine host;
	private ExpressionValue spacetimeAttr;
	private ExpressionValue durationAttr;
	private ExpressionValue loopAttr;
	private ExpressionValue stopAttr;

	public VibratorCommand(ThemeEngine host) {
		super(host);
		if (vibrator == null) {
			vibrator = (Vibrator) host.context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		this.host = host;
	}

	@Override
	protected boolean parseAttributes(XmlPullParser parser, String element) throws Throwable {
		String spacetime = parser.getAttributeValue(null, "spacetime");
		spacetimeAttr = new ExpressionValue(host, null, spacetime, 50.0f, null, false);

		String duration = parser.getAttributeValue(null, "duration");
		durationAttr = new ExpressionValue(host, null, duration, 200.0f, null, false);

		String loop = parser.getAttributeValue(null, "loop");
		// Loop is always built, unlike stop. Execute compares it to exactly 1.0, so a value such
		// as 2 does not loop.
		loopAttr = new ExpressionValue(host, null, loop, 0.0f, null, false);
		
		String stop = parser.getAttributeValue(null, "stop");
		// Stop is optional. When the attribute is absent, stopAttr stays null and execute never
		// cancels.
		if (stop != null) {
			stopAttr = new ExpressionValue(host, null, stop, 0.0f, null, false);
		}
		
		return true;
	}

	@Override
	public void execute() {
		// Without the utility, the command only logs an error and does nothing else on this run.
		SoundVibrator vibrateUtil = host.host.getSoundVibrateUtil();
		if (vibrateUtil == null) {
			host.logError("VibratorCommand", "runCommand ISoundVibrateUtil is null!");
			return;
		}
		
		boolean stop = false;
		if (stopAttr != null) {
			stopAttr.onVariableChange(null, null);
			// Any positive value cancels. For example, 0.5 stops the vibration, while 0 or a
			// negative value falls through to vibrate.
			stop = stopAttr.evaluate() > 0;
		}
		
		if (stop) {
			//stop vibrate
			((SoundVibrateUtil) vibrateUtil).cancel();
		} else {
			// The float results are cast to long, which drops the fraction. For example, 50.9
			// becomes 50.
			long[] pattern = new long[] { (long) spacetimeAttr.evaluate(), (long) durationAttr.evaluate() };
			
			//report a looping vibration started while the theme is paused
			if (!host.isResume() && loopAttr.evaluate() == 1.0f) {
				ThemeError tracker = new ThemeError(ErrorType.SCRIPT, ErrorLevel.NORMAL);
				tracker.setMessage("run_command_after_pause");
				tracker.setDetail("vibratorCommand loop play after pause");
				StatisticsUtils.sendThemeErrEvent(host.getTracker(), tracker);
			}
			
			boolean loop = loopAttr.evaluate() == 1.0f;
			((SoundVibrateUtil) vibrateUtil).vibrate(pattern, loop);
		}
	}
}
