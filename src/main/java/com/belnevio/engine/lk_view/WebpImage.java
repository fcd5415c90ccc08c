/*
 * Shows an animated WebP through a WebpManager drawing into a child ImageView, and mirrors
 * playback into the variables <name>.state and <name>.isPlaying. The loopCount, src and play
 * attributes are bound as expressions whose changes arrive in onExpressionChange. updatePlayback
 * plays only when play is enabled, the engine is resumed and the view is visible, and pauses
 * otherwise. onPause, onResume and onVisibilityChanged all go through this same rule. The setSrc
 * action loads a new file directly.
 */
package com.belnevio.engine.lk_view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.element.Animatable;
import ralneRia.util2.WebpManager;
import ralneRia.util.PathHelper;
import ralneRia.compat.MultipleExecutor;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;

public class WebpImage extends ElementView implements Animatable {
	/**
	 * Set from the "play" expression, where a value above 0 enables playback.
	 */
	private boolean playEnabled = true;
	/**
	 * 0 before any event, 1 playing, 2 paused, 3 animation ended.
	 */
	private int state = 0;
	private final ImageView imageView;
	private final WebpManager player;

	public WebpImage(ThemeEngine engine) {
		super(engine);
		imageView = new ImageView(getContext());
		addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		player = new WebpManager(mEngineUtil);
		engine.register(this);
	}
	
	private void loadSource(String path) {
		// A relative path is joined under resourceDir, and an empty path is passed on as null.
		path = !TextUtils.isEmpty(path) ? PathHelper.join(new StringBuilder(), mEngineUtil.resourceDir, path) : null;
		player.load(path, imageView, new WebpManager.WebpCallback() {
			@Override
			public void onFailure(final @Nullable Exception e) {
				
			}
			
			@Override
			public void onSuccess(WebpDrawable drawable) {
				// Animation callbacks drive the state: 1 when the animation starts, 3 when it
				// ends.
				drawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
					@Override
					public void onAnimationEnd(Drawable drawable) {
						super.onAnimationEnd(drawable);
						setState(3);
					}
					
					@Override
					public void onAnimationStart(Drawable drawable) {
						super.onAnimationStart(drawable);
						setState(1);
					}
				});
			}
		});
	}
	
	private void updatePlayback(boolean restart) {
		if (playEnabled && mEngineUtil.isResume() && getVisibility() == View.VISIBLE) {
			player.startPlay(restart);
			// State 1 is only written if the player reports that it is running after startPlay.
			if (player.isRunning()) {
				setState(1);
			}
		} else if (player.isRunning()) {
			player.pause();
			setState(2);
		}
	}
	
	private void setState(int newState) {
		// Skips unchanged states so the variables are not rewritten. An element without a name
		// keeps its state internally only.
		if (state == newState) return;
		state = newState;
		if (getName() != null) {
			mEngineUtil.variableManager.setValue(getName() + ".state", String.valueOf(newState));
			mEngineUtil.variableManager.setValue(getName() + ".isPlaying", newState == 1 ? "1" : "0");
		}
	}

	@Override
	public void onDestroy() {
		imageView.setImageDrawable(null);
		player.destroy();
	}
	
	@Override
	public void onExpressionChange(String key, float value) {
		if ("loopCount".equals(key)) {
			// Changing the loop count restarts playback (restart=true). Unlike "play", it is not
			// forwarded to super.
			player.setLoopCount((int) value);
			updatePlayback(true);
		} else {
			if ("play".equals(key)) {
				playEnabled = value > 0;
				updatePlayback(false);
			}
			super.onExpressionChange(key, value);
		}
	}
	
	@Override
	public void onPause() {
		if (player.isRunning()) {
			player.pause();
			setState(2);
		}
	}
	
	@Override
	public void onResume() {
		updatePlayback(false);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			updatePlayback(false);
		} else if (player.isRunning()) {
			player.pause();
			setState(2);
		}
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String tagName) throws Throwable {
		parseBaseElement(parser);
		String attrValue = parser.getAttributeValue(null, "loopCount");
		if (attrValue != null) {
			// This element is the listener, so the evaluated value and later changes arrive as the
			// "loopCount" key.
			new ExpressionValue(mEngineUtil, "loopCount", attrValue, 0.0F, this, false);
		}
		attrValue = parser.getAttributeValue(null, "src");
		new StringExpression(mEngineUtil, attrValue, new StringExpression.Listener() {
			@Override
			public void onStringExpressionChange(String value) {
				// When the engine is not resumed, the load is posted to the main thread instead of
				// running inline.
				if (mEngineUtil.isResume()) {
					loadSource(value);
				} else {
					MultipleExecutor.postToMain(new Runnable() {
						@Override
						public void run() {
							loadSource(value);
						}
					});
				}
			}
		});
		attrValue = parser.getAttributeValue(null, "play");
		if (attrValue != null) {
			// The default of 1.0 means playback is enabled.
			new ExpressionValue(mEngineUtil, "play", attrValue, 1.0F, this, false);
		}
		return true;
	}
	
	@Override
	public void performAction(String name, Map<String, String> args) {
		mEngineUtil.debug("WebpImage", "performAction action=" + name + " params=" + args);
		if ("setSrc".equals(name)) {
			loadSource(args.get("value"));
		} else {
			super.performAction(name, args);
		}
	}
}
