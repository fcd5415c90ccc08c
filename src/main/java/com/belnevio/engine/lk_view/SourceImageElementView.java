/*
 * Plays a numbered image sequence, where each frame is the bitmap named by a base path, the frame
 * number and a format suffix, drawn into the element's rect. draw paints the current frame and
 * calls advanceFrame. While playback continues, draw posts a delayed message to frameHandler,
 * whose tick calls invalidate, so the next draw repeats the cycle. parseElement reads the settings
 * from XML attributes. performAction, expression changes, touch events and pressure updates then
 * change the shared fields playing, forward, step, loop and currentFrame.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import com.belnevio.engine.lk_command.TriggerGroup;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.image.ImageDecoder2;
import ralneRia.provider.VariableChangeListener;

public class SourceImageElementView extends ElementView implements
		VariableChangeListener, View.OnTouchListener {
	public static final int DEFAULT_STATE = 0;
	protected int currentFrame;
	protected ExpressionValue fromValue;
	protected ExpressionValue toValue;
	protected String sourceName;
	protected String format;
	private String basePath;
	protected boolean loop;
	/**
	 * Delay in milliseconds between frame ticks, passed to sendEmptyMessageDelayed; negative
	 * parsed values fall back to 30.
	 */
	protected long frameDelay = 30;
	/**
	 * At the end of a looping forward run, 1 wraps back to the from frame and any other value
	 * bounces backward.
	 */
	private int direction = 1;
	protected boolean forward;
	protected boolean playing;
	private ExpressionValue unlockToValue;
	private boolean touched;
	/**
	 * Frames moved per tick: pressure sets it, touch release sets 3, and falling below the from
	 * frame resets it to 1.
	 */
	protected int step;
	/**
	 * Every tick uses message code 0, and draw removes pending ones before posting, so at most one
	 * tick waits at a time.
	 */
	protected final Handler frameHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			SourceImageElementView.this.onFrameTick();
		}

	};
	private final TriggerGroup triggers = new TriggerGroup("SourceImage");

	protected Paint paint = null;
	protected Bitmap currentBitmap;

	/**
	 * Only "play" (any case) or "1" lets startAnimation run.
	 */
	private String status = "play";

	/**
	 * Any failure while registering listeners is printed, not thrown, so the view is still
	 * constructed.
	 */
	SourceImageElementView(ThemeEngine engineUtil) {
		super(engineUtil);
		try {
			loop = true;
			forward = true;
			step = 1;
			frameDelay = 30;
			direction = 1;
			if (mEngineUtil.pressureEnabled) {
				mEngineUtil.addVariableListener("touch_pressure", this);
			}
			mEngineUtil.clickableManager.addTouchListener(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes bounds only, without pixels, then scales and rounds, e.g. a 101 px frame at scale
	 * 1.5 gives (int)(151.5 + 0.5) = 152.
	 */
	private void loadFrameSize(int frame) {
		try {
			// Only measure the frame when no explicit size was given
			if (width.evaluate() != 0 && height.evaluate() != 0) {
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			ImageDecoder2.decode(basePath + frame + format, options);
			setSize((int) (options.outWidth * mEngineUtil.scale + 0.5f),
					(int) (options.outHeight * mEngineUtil.scale + 0.5f));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private boolean isPlayStatus() {
		return "play".equalsIgnoreCase(status) || "1".equals(status);
	}

	protected void onFrameTick() {
		invalidate();
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String elementName)
			throws Throwable {
		// A missing or empty status attribute means "play".
		status = parser.getAttributeValue(null, "status");
		if (TextUtils.isEmpty(status)) {
			status = "play";
		}
		parseBaseElement(parser);
		String input = parser.getAttributeValue(null, "sourceName");
		if (input != null) {
			// Frames drawn by draw resolve as basePath + frame + format, so sourceName is a prefix
			// within resourceDir.
			basePath = new StringBuilder().append(mEngineUtil.resourceDir).append(input)
					.toString();
			this.sourceName = input;
		} else {
			basePath = mEngineUtil.resourceDir;
			this.sourceName = "";
		}
		this.format = parser.getAttributeValue(null, "format");
		this.fromValue = new ExpressionValue(mEngineUtil,"from", parser.getAttributeValue(null,
				"from"), 0, this, false);
		this.toValue = new ExpressionValue(mEngineUtil,"to", parser.getAttributeValue(null, "to"), 0,
				this, false);
		String attr = parser.getAttributeValue(null, "loop");
		if (attr != null) {
			loop = Boolean.parseBoolean(attr);
		}
		attr = parser.getAttributeValue(null, "space");
		if (attr != null) {
			// A non-numeric value throws out of parseElement, since only negatives are corrected.
			frameDelay = Long.parseLong(attr);
			if (frameDelay < 0) {
				frameDelay = 30;
			}
		}
		attr = parser.getAttributeValue(null, "direction");
		if (attr != null) {
			direction = Integer.parseInt(attr);
		}
		attr = parser.getAttributeValue(null, "unlockTo");
		if (attr != null) {
			unlockToValue = new ExpressionValue(mEngineUtil,"unlockTo", attr, 0, this, false);
		}
		// Fails parsing when the inherited animation attributes are rejected.
		if (!parseAnimation(parser, elementName)) {
			return false;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!needDraw()) {
			return;
		}
		// The bitmap is looked up on every draw and the reference is dropped after painting.
		currentBitmap = mEngineUtil.getBitmap(basePath + currentFrame
				+ format);
		if (currentBitmap != null) {
			canvas.drawBitmap(currentBitmap, null, mShowRect, this.paint);
			currentBitmap = null;
		}
		if (!advanceFrame()) {
			return;
		}
		long delay = frameDelay;
		if (delay < 0) {
			delay = 0;
		}
		frameHandler.removeMessages(0);
		frameHandler.sendEmptyMessageDelayed(0, delay);
	}

	/**
	 * Returns whether another tick should be scheduled. For example, with from 0, to 10, step 1
	 * and loop on, frame 11 wraps to 0 when direction is 1. Otherwise it clamps to 10 and runs
	 * backward until -1 < 0 resets it to 0 and forward.
	 */
	protected boolean advanceFrame() {
		if (!playing) {
			return false;
		}
		if (forward) {
			currentFrame += step;
		} else {
			currentFrame -= step;
		}
		int t = (int) toValue.evaluate();
		// While a finger is down, the unlockTo frame replaces the to frame as the forward limit.
		if (touched && unlockToValue != null) {
			t = (int) unlockToValue.evaluate();
		}
		if (forward && currentFrame > t) {
			if (loop) {
				if (direction == 1) {
					currentFrame = (int) fromValue.evaluate();
				} else {
					// Reaching the unlock frame while touched unlocks the screen
					if (unlockToValue != null && t == (int) unlockToValue.evaluate()) {
						mEngineUtil.notifyUnlock();
						mEngineUtil.host.unlock();
						forward = true;
						currentFrame = (int) fromValue.evaluate();
						return false;
					}
					currentFrame = t;
					forward = false;
				}
			} else {
				currentFrame = t;
				triggers.onTrigger("onCompletion", null);
				return false;
			}
		} else if (currentFrame < fromValue.evaluate()) {
			step = 1;
			if (loop) {
				currentFrame = (int) fromValue.evaluate();
				forward = true;
			} else {
				currentFrame = (int) fromValue.evaluate();
				triggers.onTrigger("onCompletion", null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Only preloads the neighbouring frame's bitmap and leaves currentFrame unchanged; a step past
	 * either bound does nothing.
	 */
	public void stepFrame() {
		if (forward) {
			if (toValue == null) {
				return;
			}
			int to = (int) toValue.evaluate();
			int calcFrame = currentFrame + step;
			if (calcFrame > to) {
				return;
			}
			loadFrame(calcFrame);
		} else {
			if (fromValue == null) {
				return;
			}
			int from = (int) fromValue.evaluate();
			int calcFrame = currentFrame - step;
			if (calcFrame < from) {
				return;
			}
			loadFrame(calcFrame);
		}
	}

	/**
	 * Uses sourceName without resourceDir, unlike draw, and leaves path resolution to loadBitmap.
	 */
	public WidgetBitmap loadFrame(int frame) {
		String imageName = new StringBuilder().append(sourceName).append(frame)
				.append(format).toString();
		return mEngineUtil.loadBitmap(imageName, null, getForceLoad());
	}

	/**
	 * Returns 0 until parseElement has created the expression.
	 */
	public int getFrom() {
		if (fromValue == null) {
			return 0;
		}
		return (int) fromValue.evaluate();
	}

	public int getTo() {
		if (toValue == null) {
			return 0;
		}
		return (int) toValue.evaluate();
	}
	
	@Override
	public void onExpressionChange(String exp, float result) {
		super.onExpressionChange(exp, result);
		if (exp != null && exp.equals("from")) {
			if (currentFrame < result) {
				this.currentFrame = (int) result;
			}
			loadFrameSize(this.currentFrame);
			invalidate();
		} else if (exp != null && exp.equals("to")) {
			if (this.currentFrame > result) {
				this.currentFrame = (int) this.fromValue.evaluate();
			}
			loadFrameSize((int) result);
			invalidate();
		} else if ("visibility".equals(exp)) {
			if (mVisibilityValue > 0) {
				startAnimation();
			} else {
				stopAnimation();
			}
		}
	}

	@Override
	protected boolean onSetAlpha(int alpha) {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		if (alpha < 0) {
			alpha = 0;
		}
		if (alpha > 255) {
			alpha = 255;
		}
		paint.setAlpha(alpha);
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (unlockToValue != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touched = true;
				forward = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				touched = false;
				forward = false;
				step = 3;
			}
		}
		return false;
	}

	@Override
	public void onVariableChange(String name, String value) {
		// Higher touch pressure advances more frames per tick
		float pressure = Float.parseFloat(value);
		step = (int) (pressure * 5) + 1;
	}

	@Override
	protected void parseChildren(XmlPullParser parser, String elementName)
			throws Throwable {
		if ("Trigger".equals(elementName)) {
			triggers.parseTrigger(mEngineUtil, parser, elementName);
		} else {
			super.parseChildren(parser, elementName);
		}
	}

	@Override
	public void performAction(String action, Map<String, String> arg) {
		if ("status".equals(action)) {
			status = arg.get("value");
			if (isPlayStatus()) {
				startAnimation();
			} else {
				boolean pause = "pause".equalsIgnoreCase(status)
						|| "2".equals(status);
				if (pause) {
					pauseAnimation();
				} else {
					stopAnimation();
				}
			}
		} else if ("play".equals(action)) {
			String isReverse = arg.get("reverse");
			if (isReverse != null) {
				forward = !Boolean.parseBoolean(isReverse);
			}
			isReverse = arg.get("loop");
			if (isReverse != null) {
				loop = Boolean.parseBoolean(isReverse);
			}
			// The same local is reused for each optional play argument.
			isReverse = arg.get("space");
			if (isReverse != null) {
				frameDelay = Long.parseLong(isReverse);
				if (frameDelay < 0) {
					frameDelay = 30;
				}
			}
			startAnimation();
		} else if ("pause".equals(action)) {
			pauseAnimation();
		} else if ("stop".equals(action)) {
			stopAnimation();
		} else {
			super.performAction(action, arg);
		}
	}

	@Override
	public void pauseAnimation() {
		super.pauseAnimation();
		playing = false;
		invalidate();
	}

	@Override
	public void startAnimation() {
		mEngineUtil.log("SourceImage", "startAnimation status=" + status);
		if (!isPlayStatus()) {
			return;
		}
		super.startAnimation();
		playing = true;
		invalidate();
	}

	@Override
	public void stopAnimation() {
		super.stopAnimation();
		playing = false;
		if (fromValue != null) {
			currentFrame = (int) fromValue.evaluate();
			invalidate();
		}
	}

}
