/*
 * Applies the name, src, play, sound and loop attributes of an XML element to the host's named
 * sound. Parsing turns the play, sound and loop attributes into expressions, which execute
 * evaluates on every run. Execute sets the loop flag first. It then takes one of three paths: set
 * the volume, load and start the src, or start or stop playback from the play value.
 */
package com.belnevio.engine.lk_command;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;

public class SoundCommand2 extends BaseCommand {
	private String soundName;
	private ExpressionValue playAttr;
	private ExpressionValue soundAttr;
	private ExpressionValue loopAttr;
	private ThemeEngine host;
	private String soundSrc;

	public SoundCommand2(ThemeEngine host) {
		super(host);
		this.host = host;
	}

	@Override
	protected boolean parseAttributes(XmlPullParser parser, String element) throws Throwable {
		// soundRef
		soundName = parser.getAttributeValue(null, "name");
		soundSrc = parser.getAttributeValue(null, "src");
		// play
		playAttr = new ExpressionValue(host, "play", parser.getAttributeValue(null, "play"), -1.0f, null, false);

		// sound
		soundAttr = new ExpressionValue(host, "sound", parser.getAttributeValue(null, "sound"), -1.0f, null, false);

		// repeat
		String loop = parser.getAttributeValue(null, "loop");
		// Loop is left null when the attribute is missing or empty, so execute then leaves the
		// loop setting alone.
		if (!TextUtils.isEmpty(loop)) {
			loopAttr = new ExpressionValue(host, "loop", loop, 0.0f, null, false);
		}

		return true;
	}

	@Override
	public void execute() {
		if(loopAttr != null){
			host.setSoundLoop(soundName, loopAttr.evaluate() > 0.0f);
		}
		
		// -1 means there is no volume to set. For example, sound evaluating to 0.5 sets volume 0.5
		// and skips every play step.
		if (soundAttr.evaluate() != -1.0f) {
			float volume = soundAttr.evaluate();
			host.setSoundVolume(soundName, volume);
		} else {
			// When a src is present it is loaded and always started, whatever play evaluates to.
			if (soundSrc != null) {
				host.loadSound(soundName, soundSrc);
				host.setSoundPlaying(soundName, true);
			} else {
				// Only exactly 1.0 starts playback. Any other value, including the -1 passed at
				// parse time, stops it.
				host.setSoundPlaying(soundName, playAttr.evaluate() == 1.0f);
			}
		}
	}
}
