/*
 * Runs one scripted session through GameHost, from launch to a second back press, with the log
 * copied to standard output so every game call appears beside the printed checkpoints. It asserts
 * nothing. The prints show the overlay alpha, the menu request's text and whether back finishes
 * the activity.
 */
package landario.sports.concussionboxing;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: launches the game as Android would and plays a short session, printing what the
 * game received. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void play()
	{
		// Sends log output, where the game's calls are recorded, to standard output.
		ShadowLog.stream = System.out;
		GameHost host = new GameHost().surface();
		host.frame(16);
		host.tap(240, 400);
		host.frame(16);
		GIFView loading = ReflectionHelpers.getField(host.panel, "Loading");
		System.out.println("Loading overlay handed to the panel: " + loading + ", alpha " + ReflectionHelpers.getField(loading, "Alpha"));
		host.touch(MotionEvent.ACTION_DOWN, 100, 400);
		// Second finger down, spread to 300 pixels apart and lifted, then the first finger lifted:
		// one full pinch.
		host.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400, 200, 400);
		host.touch(MotionEvent.ACTION_MOVE, 100, 400, 400, 400);
		host.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400, 400, 400);
		host.touch(MotionEvent.ACTION_UP, 100, 400);
		// A 700 ms step gives the loading overlay time to finish its fade.
		host.frame(700);
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, GameHost.CONTROLLER);
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, GameHost.CONTROLLER);
		host.stick(-0.9f, 0.1f, GameHost.CONTROLLER);
		host.frame(16);
		host.stick(0, 0, GameHost.CONTROLLER);
		host.frame(16);
		host.tilt(0.1f, 0.2f, 0.3f);
		// The request dialog exists only after the frame that follows the MENU key.
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, GameHost.CONTROLLER);
		host.frame(16);
		host.frame(0);
		AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Request shown: " + Shadows.shadowOf(request).getMessage());
		((EditText) Shadows.shadowOf(request).getView()).setText("Rematch");
		request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This frame runs the main looper, which delivers the dialog's answer to the game.
		host.frame(0);
		host.activity.onBackPressed();
		host.frame(16);
		System.out.println("Loading overlay alpha after the fade: " + ReflectionHelpers.getField(loading, "Alpha"));
		System.out.println("After back in the fight, finishing: " + host.activity.isFinishing());
		// Pausing and resuming keeps the game. A full stop and restart rebuilds it, so the back
		// press that follows is the one printed as on the title.
		host.controller.pause().resume();
		host.controller.pause().stop().restart().resume();
		host.frame(16);
		host.activity.onBackPressed();
		System.out.println("After back on the title, finishing: " + host.activity.isFinishing());
	}
}
