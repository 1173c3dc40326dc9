package landario.sports.concussionboxing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part around ConcussionActivity: the device's rotation-vector sensor and media
 * info, the launch, the GL thread's frames and a player's input.
 */
class GameHost
{
	static final int CONTROLLER = 7;

	final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
	final ActivityController<ConcussionActivity> controller;
	final ConcussionActivity activity;
	final OpenGLPanel panel;

	GameHost()
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(rotation);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		RecordingShadows.etc1 = false;
		RecordingShadows.calls.clear();
		controller = Robolectric.buildActivity(ConcussionActivity.class).setup();
		activity = controller.get();
		panel = ReflectionHelpers.getField(activity, "GLPanel");
	}

	/** The GL thread's start: the surface comes, then its size. */
	GameHost surface()
	{
		panel.onSurfaceCreated(null, null);
		panel.onSurfaceChanged(null, 480, 800);
		return this;
	}

	/**
	 * Lets at least ms of real time pass (the panel reads the wall clock) and the main thread run
	 * what was posted to it, then draws a frame.
	 */
	void frame(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		panel.onDrawFrame(null);
	}

	/** The time step of the last frame, as the panel works it out. */
	double step()
	{
		return Math.max((panel.Current - panel.Last) / 1000.0, 0.001);
	}

	void touch(int action, float... xy)
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		panel.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	boolean key(int action, int keyCode, int deviceId)
	{
		KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0);
		return action == KeyEvent.ACTION_DOWN ? activity.onKeyDown(keyCode, event) : activity.onKeyUp(keyCode, event);
	}

	boolean stick(float x, float y, int deviceId)
	{
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, x);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
		return activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	void tilt(float x, float y, float z)
	{
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] { x, y, z }).build());
	}

	/** The calls that the game received, as its stand-in reports them. */
	static List<String> calls()
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("concussionboxing"))
			calls.add(item.msg);
		return calls;
	}
}
