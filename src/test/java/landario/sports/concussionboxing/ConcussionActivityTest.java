/*
 * Drives ConcussionActivity through GameHost and checks what reaches the game by the call strings
 * that GameHost.calls reads back from the log. Each test gets a fresh host, and building it
 * already runs the activity's setup, which logs three startup calls. The subList offsets skip
 * those three and, where a tap came first, its two calls as well. Frames are drawn by hand, and
 * each frame first runs what is pending on the main thread, so work posted during one frame shows
 * only at the next.
 */
package landario.sports.concussionboxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 1 to 9: the activity as onCreate joins it, driven as the host and a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcussionActivityTest
{
	/**
	 * Pointer index 1 packed into the action bits, so ACTION_POINTER_DOWN | POINTER_1 describes
	 * the second finger going down.
	 */
	private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	private final GameHost host = new GameHost();

	/**
	 * The panel's private GL thread, read by reflection because the tests need its sound table,
	 * touch permits and timing.
	 */
	private MainOpenGL thread()
	{
		return ReflectionHelpers.getField(host.panel, "thread");
	}

	/**
	 * Sounds keyed by their index in the game; in these tests key 0 is the looping music.
	 */
	private Map<Integer, SoundNode> sounds()
	{
		return ReflectionHelpers.getField(thread(), "SoundList");
	}

	@Test
	public void startCreatesTheGameWithTheScreenAndShowsThePanelUnderTheOverlay()
	{
		DisplayMetrics metrics = host.activity.getResources().getDisplayMetrics();
		// Setup alone passes the display's pixel size to InitializeGraphics3D and then resumes,
		// before any surface has been created.
		assertEquals(Arrays.asList("SetConcussion()", "InitializeGraphics3D(" + metrics.widthPixels + ", " + metrics.heightPixels + ", 0, 0)", "ResumeNative()"), GameHost.calls());
		assertTrue(host.activity.IsGameInit());
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		// The panel is child 0 and the loading overlay is child 1, so the overlay is drawn on top.
		assertSame(host.panel, content.getChildAt(0));
		assertSame(content.getChildAt(1), ReflectionHelpers.getField(host.panel, "Loading"));
	}

	@Test
	public void overlayIsOpaqueUntilTheGameIsInitialisedThenFades()
	{
		GIFView loading = ReflectionHelpers.getField(host.panel, "Loading");
		host.surface();
		// A frame drawn while the activity is paused and stopped must leave the overlay fully
		// opaque.
		host.controller.pause().stop();
		host.frame(16);
		assertEquals(1f, (float) ReflectionHelpers.getField(loading, "Alpha"), 0);
		host.controller.restart().resume();
		// The first frame after resuming still leaves alpha at 1; the fade begins on the following
		// frame.
		host.frame(20);
		assertEquals(1f, (float) ReflectionHelpers.getField(loading, "Alpha"), 0);
		host.frame(20);
		// The fade spans 0.7 seconds of frame steps, so a step of 0.02 s gives (0.7 - 0.02) / 0.7,
		// about 0.971.
		assertEquals((0.7 - host.step()) / 0.7, (float) ReflectionHelpers.getField(loading, "Alpha"), 1e-6);
		// After a 700 ms step and one more frame, alpha must be exactly 0, not below it.
		host.frame(700);
		host.frame(0);
		assertEquals(0f, (float) ReflectionHelpers.getField(loading, "Alpha"), 0);
	}

	@Test
	public void framesLoadListedSoundsOnceAndApplyTheQueue()
	{
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the activity creates, to show that the music loads once
		// however many frames pass.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		host.surface();
		host.frame(16);
		host.frame(16);
		// Two frames create only one player, and sound 1 gets no MediaPlayer of its own.
		assertEquals(1, players.size());
		ShadowMediaPlayer music = shadowOf(players.get(0));
		assertSame(players.get(0), sounds().get(0).Music);
		assertNull(sounds().get(1).Music);
		assertTrue(players.get(0).isLooping());
		// Loaded music loops, and it sits at volume 0 until the game asks for it.
		assertEquals(0f, music.getLeftVolume(), 0);

		// After the first tap and a frame, the music is expected to be playing at full volume.
		host.tap(240, 400);
		host.frame(16);
		assertEquals(State.STARTED, music.getState());
		assertEquals(1f, music.getLeftVolume(), 0);

		// The second tap and a frame play one SoundPool sound and resume stream 1.
		host.tap(240, 400);
		host.frame(16);
		SoundPool pool = thread().Pool;
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(shadowOf(pool), "playedSounds")).size());
		// The punch was loaded as sound 0, and play answered stream 1.
		assertEquals(Arrays.asList("resume(1)"), RecordingShadows.calls);

		// With two fingers drawn from 100 to 50 pixels apart, the expected volume is 0.95 after a
		// 110 ms frame. It stays 0.95 after a zero-wait frame with the fingers together, and drops
		// to 0.9 after another 110 ms frame.
		host.touch(MotionEvent.ACTION_DOWN, 100, 400);
		host.touch(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 100, 400, 200, 400);
		host.touch(MotionEvent.ACTION_MOVE, 100, 400, 150, 400);
		host.frame(110);
		assertEquals(0.95f, music.getLeftVolume(), 1e-6);
		host.touch(MotionEvent.ACTION_MOVE, 100, 400, 100, 400);
		host.frame(0);
		assertEquals(0.95f, music.getLeftVolume(), 1e-6);
		host.frame(110);
		assertEquals(0.9f, music.getLeftVolume(), 1e-6);

		// Back then pauses the music rather than replacing it, so the player count stays at one.
		host.activity.onBackPressed();
		host.frame(16);
		assertEquals(State.PAUSED, music.getState());
		assertEquals(1, players.size());
	}

	@Test
	public void requestShowsADialogWhoseAnswerReachesTheGame()
	{
		host.surface();
		// A controller's MENU key leads to a text request. The dialog is absent after the first
		// frame and appears on the frame after it, when the posted work runs.
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, GameHost.CONTROLLER);
		host.frame(16);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		host.frame(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Menu", shadowOf(dialog).getMessage());
		((EditText) shadowOf(dialog).getView()).setText("Rematch");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper delivers the answer, which must be the last call the game
		// received.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = GameHost.calls();
		assertEquals("FillRequest(Rematch)", calls.get(calls.size() - 1));
	}

	@Test
	public void tapAndPinchReachTheGame()
	{
		host.tap(240, 400);
		host.touch(MotionEvent.ACTION_DOWN, 100, 400);
		host.touch(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 100, 400, 200, 400);
		host.touch(MotionEvent.ACTION_MOVE, 100, 400, 400, 400);
		host.touch(MotionEvent.ACTION_POINTER_UP | POINTER_1, 100, 400, 400, 400);
		// Expected order: the tap as Hold2 then ReleaseTouch2. The pinch follows, with the first
		// finger on Hold2 and the second on Hold. Widening from 100 to 300 pixels apart reports
		// Scroll(20.00), and then the second finger is lifted.
		assertEquals(Arrays.asList("Hold2(240.0, 400.0, 1)", "ReleaseTouch2(240.0, 400.0)", "Hold2(100.0, 400.0, 1)", "Hold(200.0, 400.0, 1)",
				"Scroll(20.00)", "Hold2(100.0, 400.0, 0)", "Hold(400.0, 400.0, 1)", "ReleaseTouch(100.0, 400.0, 1)"), GameHost.calls().subList(3, 11));
	}

	@Test
	public void touchMoveTakesThePermitThatTheFrameGave()
	{
		host.surface();
		host.frame(16);
		// A drawn frame leaves one permit in FeedTouch, and a touch move takes it.
		assertEquals(1, thread().FeedTouch.availablePermits());
		host.touch(MotionEvent.ACTION_MOVE, 100, 400);
		assertEquals(0, thread().FeedTouch.availablePermits());
	}

	@Test
	public void backIsConsumedInTheFightAndFinishesOnTheTitle()
	{
		// After the tap the first back press is consumed and only the second finishes the
		// activity. Each press reaches the game as HoldBack(1) then HoldBack(0), after the three
		// startup calls and the two tap calls.
		host.tap(240, 400);
		host.activity.onBackPressed();
		assertFalse(host.activity.isFinishing());
		host.activity.onBackPressed();
		assertTrue(host.activity.isFinishing());
		assertEquals(Arrays.asList("HoldBack(1)", "HoldBack(0)", "HoldBack(1)", "HoldBack(0)"), GameHost.calls().subList(5, 9));
	}

	@Test
	public void gamepadKeysAndSticksReachTheGameForControllersOnly()
	{
		host.surface();
		// Controller id 7 becomes player 0 as the first controller seen. Device 0 maps to no
		// player, so its key is not consumed.
		assertTrue(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, GameHost.CONTROLLER));
		assertTrue(host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, GameHost.CONTROLLER));
		assertFalse(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0));
		// The stick's X reads back through GetXAxis. At the next frame, -0.9 and 0.5 press D-pad
		// indices 5 and 4, and a near-centre 0.1 then releases both.
		assertTrue(host.stick(-0.9f, 0.5f, GameHost.CONTROLLER));
		assertEquals(-0.9f, host.activity.GetXAxis(true, 0), 0);
		host.frame(16);
		host.stick(0.1f, 0.1f, GameHost.CONTROLLER);
		host.frame(16);
		assertEquals(Arrays.asList("GamepadKeyDown(1, 0)", "GamepadKeyUp(1, 0)", "GamepadKeyDown(5, 0)", "GamepadKeyDown(4, 0)", "GamepadKeyUp(5, 0)",
				"GamepadKeyUp(4, 0)"), GameHost.calls().subList(3, 9));
	}

	@Test
	public void tiltReachesTheGameWhileResumed()
	{
		SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
		// The rotation-vector listener is registered while the activity is resumed and removed on
		// pause.
		assertTrue(shadowOf(sensors).hasListener(host.activity, host.rotation));
		host.tilt(0.1f, 0.2f, 0.3f);
		// The rotation values reach SensorRotate printed to two decimal places.
		assertEquals("SensorRotate(0.10, 0.20, 0.30)", GameHost.calls().get(3));
		host.controller.pause();
		assertFalse(shadowOf(sensors).hasListener(host.activity));
	}

	@Test
	public void lifecyclePausesResumesAndRebuildsTheGameDeletingItOnce()
	{
		host.surface();
		host.frame(16);
		host.tap(240, 400);
		host.frame(16);
		ShadowMediaPlayer music = shadowOf(sounds().get(0).Music);
		// Pausing stops the music, and resuming starts it again.
		host.controller.pause();
		assertEquals(State.STOPPED, music.getState());
		host.controller.resume();
		assertEquals(State.STARTED, music.getState());
		host.controller.pause().stop();
		// A second onStop after the controller's stop must not delete the game again; the
		// frequency check below counts DeleteConcussion only once.
		host.activity.onStop();
		assertFalse(host.activity.IsGameInit());
		// Restart rebuilds the game, starting with SetConcussion.
		host.controller.restart();
		assertTrue(host.activity.IsGameInit());
		assertEquals(Arrays.asList("PauseNative()", "ResumeNative()", "PauseNative()", "DeleteConcussion()", "DeleteGraphics3D()", "SetConcussion()"),
				GameHost.calls().subList(5, 11));
		assertEquals(1, Collections.frequency(GameHost.calls(), "DeleteConcussion()"));
	}
}
