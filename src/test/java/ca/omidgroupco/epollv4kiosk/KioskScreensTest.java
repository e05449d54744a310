/*
 * Tests the two full-screen kiosk activities by calling the Controller's checks directly instead
 * of waiting for a timer. The screen-saver test sets a short time and calls the check twice. It
 * expects the screen saver from the form list only after the second call, then touches the screen
 * saver's image and expects the form list again, started from the login activity. The winner test
 * plants a code, runs the winner check and follows the winner screen from display to dismissal.
 * touch() supplies the single down event that both screens react to.
 */
package ca.omidgroupco.epollv4kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Controller.Global;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import ca.omidgroupco.epollv4kiosk.androidkiosk.FormListActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.ScreenSaverActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.WinnerActivity;

import org.junit.Test;

/** Jobs 11 and 12: the screen saver and the winner screen of kiosk mode. */
public class KioskScreensTest extends AppTestBase {

    @Test
    public void theScreenSaverShowsAfterItsTimeAndATouchLeavesIt() throws Exception {
        FormListActivity formList = formListWithForms();
        Global.ScreenSaverTime = 4;
        // With a time of 4, one check starts nothing; the second call is the one that opens the
        // screen saver.
        Global.Controller().CheckScreenSaverTimerCounter();
        assertNull(shadowOf(formList).getNextStartedActivity());
        Global.Controller().CheckScreenSaverTimerCounter();

        ScreenSaverActivity screenSaver = next(formList, ScreenSaverActivity.class);
        ImageView image = screenSaver.findViewById(R.id.imgScreenSaver);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertFalse(Global.ScreenSaverChanged);

        // A single down event finishes the screen saver, and the login activity then starts the
        // form list again.
        image.dispatchTouchEvent(touch());
        assertTrue(screenSaver.isFinishing());
        next(Global.Controller().loginActivity, FormListActivity.class);
    }

    @Test
    public void aWinnerCodeShowsTheWinnerScreenOnce() throws Exception {
        formListWithForms();
        Global.WinnerCode = 4711;
        // CheckWinner consumes the code by resetting it to 0, so a later check has nothing to
        // show. The winner screen is started from the login activity.
        Global.Controller().CheckWinner();
        assertEquals(0, Global.WinnerCode);

        WinnerActivity winner = next(Global.Controller().loginActivity, WinnerActivity.class);
        assertTrue(Global.WinnerIsShow);
        assertTrue(((TextView) winner.findViewById(R.id.txtWinnerCode)).getText().toString().contains("4711"));
        assertNotNull(((BitmapDrawable) ((ImageView) winner.findViewById(R.id.imgWinnerMessage)).getDrawable()).getBitmap());

        // Touching the layout clears WinnerIsShow and finishes the screen.
        winner.findViewById(R.id.layoutWinner).dispatchTouchEvent(touch());
        assertFalse(Global.WinnerIsShow);
        assertTrue(winner.isFinishing());
    }

    /**
     * Builds an ACTION_DOWN at (10, 10) whose down time and event time are both now; no UP event
     * follows it.
     */
    private static MotionEvent touch() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }
}
