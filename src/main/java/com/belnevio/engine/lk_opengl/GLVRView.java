/*
 * Shows a texture on a sphere in a GL texture view and turns the view with drags and device
 * motion. Touch moves and sensor events both end in rotate(), which orbits the OrbitCamera, gives
 * its view matrix to the SphereNode as model matrix and asks for one redraw. The first
 * accelerometer reading sets the starting orientation. After that, gyroscope samples are summed
 * into angles whose changes, scaled by ratioX and ratioY, keep turning the view. Sensors are
 * removed on pause or detach, and the gyroscope starts again on resume or attach once the other
 * condition also holds.
 */
package com.belnevio.engine.lk_opengl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Scroller;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Animatable;
import ralneRia.element.TouchTarget;
import ralneRia.animation.FileChecker;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.FeatureSwitch;
import ralneRia.compat.StatisticsUtils;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.ExpressionValue.ExpressionListener;
import ralneRia.gl3.OrbitCamera;

public class GLVRView extends GLTextureView implements TouchTarget, SensorEventListener, ExpressionListener {
	private Context context;
	private ThemeEngine engine;
	/**
	 * These stay null until parseXmlAttributes runs, so the touch and sensor code checks for null
	 * and uses 10 and 6 for the ratios until then.
	 */
	protected ExpressionValue touchType, ratioX, ratioY;
	private String imagePath;
	private Scroller scroller;
	private float touchStartX, touchStartY;
	private OrbitCamera camera;
	private SphereNode renderer;
	private SensorManager sensorManager;
	public GLVRView(ThemeEngine engine) {
		super(engine.context);
		this.context = engine.context;
		this.engine = engine;
		setEGLContextClientVersion(2);
		camera = new OrbitCamera();
		camera.centerX = 1.0f;
		camera.centerY = 0.0f;
		camera.centerZ = 0.0f;
		renderer = new SphereNode(this.engine);
		scroller = new Scroller(context);
		// Looked up before the lifecycle listener is added: an engine that is already resumed calls
		// its onResume at once.
		sensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);
		this.engine.addLifecycleListener(new Animatable(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onResume() {
				// The gyroscope is registered again on each resume while the view is attached, and
				// all listeners are removed on pause.
				if (getWindowToken() != null) {
					startGyroscope();
				}
			}

			@Override
			public void onStop() {
				
			}

			@Override
			public void onPause() {
				stopSensors();
			}

			@Override
			public void onDestroy() {
				
			}
		});
		
		// The SphereNode is the scene's single object, and rotate() feeds it the camera matrix, so
		// turning the camera turns the sphere.
		SceneRenderer sceneRenderer = new SceneRenderer();
		sceneRenderer.addObject(renderer);
		setRenderer(sceneRenderer);
		// 要求されたときだけ描画する
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		// 初期の向きは加速度センサから決め、その後ジャイロに切り替える
		// The accelerometer is registered only here. Its first reading sets the starting
		// orientation, and then it is swapped for the gyroscope.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}
	

	
	private void startGyroscope() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}
	
	/**
	 * unregisterListener(this) drops every sensor at once, so a pause or detach also ends any wait
	 * for the first accelerometer reading.
	 */
	private void stopSensors() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public boolean isTouched(float x, float y) {
		// The touch position is ignored. The view claims touches only when touchType evaluates to
		// exactly 0, and never before touchType is parsed.
		return touchType != null && touchType.getValue() == 0;
	}

	public boolean parseXmlAttributes(XmlPullParser parser, String tagName) {
		try {
			imagePath = parser.getAttributeValue(null, "src");
			if (imagePath != null) {
				// A src starting with '@' names an engine variable, so "@bg" is replaced by the
				// string value of "bg".
				if (imagePath.charAt(0) == '@')
					imagePath = engine.variableManager.getStringValue(imagePath.substring(1));
				String srcID = parser.getAttributeValue(null, "srcid");
				if (srcID != null) { // 背景画像を動的に差し替える場合
					// This ExpressionValue is not kept. Its changes arrive in onExpressionChange
					// as "srcid", which builds the numbered path, so no image is loaded here.
					new ExpressionValue(engine, "srcid", srcID, 0f, this, false);
				} else { // 差し替えない場合
					setVRImage(engine.resourceDir + imagePath);
				}
			}
			String touchTypeStr = parser.getAttributeValue(null, "touchType");
			touchType = new ExpressionValue(engine, "touchType", touchTypeStr, 1f, this, false);
			String ratioXStr = parser.getAttributeValue(null, "ratioX");
			ratioX = new ExpressionValue(engine, "ratioX", ratioXStr, 10f, this, false);
			String ratioYStr = parser.getAttributeValue(null, "ratioY");
			ratioY = new ExpressionValue(engine, "ratioY", ratioYStr, 6f, this, false);
			return true;
		}catch(Exception e) {
			StatisticsUtils.sendParseFailedEvent(engine.getTracker(), tagName, e);
			return false;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// With the window-token check in onResume, the gyroscope starts once the view is both
		// attached and resumed, whichever happens last.
		if(engine.isResume()) {
			startGyroscope();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopSensors();
	}

	@Override
	public void onTouchDown(float x, float y) {
		touchStartX = x;
		touchStartY = y;
	}

	@Override
	public void onDoubleDown() {
	}

	@Override
	public void onTouchMove(float x, float y) {
		if (scroller != null && !scroller.isFinished())
			scroller.abortAnimation();

		// The delta is measured from the previous move, not from the touch down, because the start
		// point advances at the end of each move.
		float dx = x - touchStartX;
		float dy = y - touchStartY;
		// タッチ盗み回避
		if (Math.abs(dx) <= 100 && Math.abs(dy) <= 100) {
			// Small moves are dropped per axis: |dx| under 10 and |dy| under 8 count as zero. So a
			// move of (30, 5) calls rotate(-0.06, 0).
			if (Math.abs(dx / 500) < 0.02) {
				dx = 0.0f;
			}
			if (Math.abs(dy / 400) < 0.02) {
				dy = 0.0f;
			}
			rotate(-dx / 500, dy / 400);
		}
		// The start point is updated even when a jump over 100 skipped the rotation, so the next
		// move is measured from here.
		touchStartX = x;
		touchStartY = y;
	}

	/**
	 * Each call asks for one redraw, which is needed because the view draws only on request.
	 */
	public void rotate(float dx, float dy) {
		camera.orbitCenter(dx, dy);
		renderer.setModelMatrix(camera.getViewMatrixBuffer());
		requestRender();
	}

	@Override
	public void onTouchUp(float x, float y) {
	}

	@Override
	public void onTouchCancel(float x, float y) {
	}

	@Override
	public void onClick() {
	}

	@Override
	public boolean isDisable() {
		return false;
	}
	
	/**
	 * A path that FileChecker rejects is ignored and the current texture stays.
	 */
	public void setVRImage(String path) {
		if (FileChecker.isValid(path)) {
			renderer.setTexture(path);
			requestRender();
		}
	}

	// 式の値が変わったときに呼ばれる
	@Override
	public void onExpressionChange(String var, float value) {
		if (var == null) return;
		// imagePath holds the src after any '@' lookup and without resourceDir, which is added
		// only when loading.
		if (var.equals("srcid")) {
			// 拡張子の前に "_<番号>" を付けた画像に差し替える
			int pos = imagePath.lastIndexOf('.');
			if (pos < 0) pos = imagePath.length();
			// For example, "bg.jpg" with value 2 gives "bg_2.jpg", and "bg" gives "bg_2". The value
			// is truncated toward zero.
			String newImagePath = imagePath.substring(0, pos) + "_" + ((int)value) + imagePath.substring(pos);
			setVRImage(engine.resourceDir + newImagePath);
		} else if (var.equals("ratioX") && ratioX != null) {
			ratioX.onVariableChange(null, null);
		} else if (var.equals("ratioY") && ratioY != null) {
			ratioY.onVariableChange(null, null);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Both branches first pass the raw values through FeatureSwitch.rotateVector with the
		// engine rotation before using them.
		if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
			FeatureSwitch.rotateVector(event.values, engine.getRotation());
			// lastSensorTime is 0 only until the first reading is handled. After that the
			// timestamp is stored and later accelerometer events do nothing.
			if (lastSensorTime == 0.0f) {
				float[] values = event.values;
				float r = 1.5707964F;
				float x = values[0];
				float y = values[1];
				// For example, values[0] = 4.9 gives x = -(4.9 * π / 19.6) = -π/4, about -0.785.
				if (values[2] < 0)
					y = 19.6f - y;
				x = -(x * (float) Math.PI / 19.6f);
				y = -(r - y * (float) Math.PI / 19.6f);
				rotate(x, y);
				lastSensorTime = event.timestamp;
				stopSensors();
				startGyroscope();
			}
		}
		// Each sample is added to running sums. Index 0 becomes pitch and index 1 becomes yaw,
		// both as degrees divided by 14400.
		if(event.sensor.getType()==Sensor.TYPE_GYROSCOPE) {
			FeatureSwitch.rotateVector(event.values, engine.getRotation());
			gyroAngles[0] += event.values[0];
			gyroAngles[1] += event.values[1];
			gyroAngles[2] += event.values[2];
			// For example, a sum of 0.1 is about 5.73 degrees, giving 0.000398. A yaw change of
			// that size times scaleX 10 orbits by about -0.00398.
			float pitch  = (float)Math.toDegrees(gyroAngles[0]) / 14400.0f;
			float yaw  = (float)Math.toDegrees(gyroAngles[1]) / 14400.0f;
			float dpitch = pitch - lastPitch;
			float dyaw = yaw - lastYaw;
			float scaleX = ratioX != null ? ratioX.getValue() : 10.0f;
			float scaleY = ratioY != null ? ratioY.getValue() : 6.0f;
			rotate(-dyaw * scaleX, dpitch * scaleY);
			lastPitch = pitch;
			lastYaw = yaw;
		}
	}

	/**
	 * Both start at 0, so the first gyroscope event turns by the whole angle summed so far.
	 */
	private float lastYaw;
	private float lastPitch;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	private float lastSensorTime;
	/**
	 * Running sums of the three rotated gyroscope components. They are never reset.
	 */
	private float[] gyroAngles = new float[3];
}
