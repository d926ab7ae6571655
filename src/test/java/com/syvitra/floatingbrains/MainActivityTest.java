/*
 * Robolectric tests of the main screen without a game server. They check what it shows at start,
 * namely the saved name, three lives, the ad banner and the menu items. They check the banner's
 * lifecycle calls, read from what the stub AdView logs under "Ads", and the directions the
 * joystick reports.
 */
package com.syvitra.floatingbrains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithSavedNameLivesAdAndMenu() {
        Context context = RuntimeEnvironment.getApplication();
        // Saved before the activity is built, so that onCreate reads it back into the login field.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("name", "Ada").apply();
        MainActivity activity = Host.start().get();
        assertEquals("Ada", ((EditText) activity.findViewById(R.id.login)).getText().toString());
        assertEquals(3, Host.livesShown(activity));
        assertNotNull(activity.findViewById(R.id.controller));
        assertNotNull(activity.findViewById(R.id.chat));
        assertNotNull(activity.findViewById(R.id.help));
        assertTrue(((LinearLayout) activity.findViewById(R.id.layout_ad)).getChildAt(0) instanceof AdView);
        Menu menu = Host.menu(activity);
        assertNotNull(menu.findItem(R.id.media_route_menu_item).getActionView());
        assertNotNull(menu.findItem(R.id.desktop_item));
    }

    @Test
    public void adBannerFollowsTheActivity() {
        ActivityController<MainActivity> controller = Host.start();
        // setup already logged load and resume; this logs pause, resume, pause, then destroy, and
        // stop logs nothing.
        controller.pause().resume().pause().stop().destroy();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
            calls.add(item.msg);
        assertEquals(Arrays.asList("load", "resume", "pause", "resume", "pause", "destroy"), calls);
    }

    @Test
    public void joystickGivesTheDirectionOfTheTouchRepeatedUntilReleased() {
        JoystickView joystick = Host.start().get().findViewById(R.id.controller);
        int w = joystick.getWidth(), h = joystick.getHeight();
        List<Dir> dirs = new ArrayList<>();
        // Reports go into dirs, and a held direction repeats every 50 ms.
        joystick.setOnJoystickMoveListener(dirs::add, 50);
        // Coordinates are view-relative: top-centre gives UP, the right edge just below the middle
        // gives RIGHT, and 5 px right of centre gives NONE because it is under a quarter of the
        // radius.
        touch(joystick, MotionEvent.ACTION_DOWN, w / 2, 0);
        touch(joystick, MotionEvent.ACTION_MOVE, w, h / 2 + 10);
        touch(joystick, MotionEvent.ACTION_MOVE, w / 2 + 5, h / 2);
        touch(joystick, MotionEvent.ACTION_MOVE, w / 2 - 10, h);
        touch(joystick, MotionEvent.ACTION_MOVE, 0, h / 2);
        // Still LEFT, and a move with an unchanged direction reports nothing.
        touch(joystick, MotionEvent.ACTION_MOVE, 0, h / 2 + 5);
        // The held LEFT repeats at 50 ms and 100 ms, adding two more LEFTs; UP then reports NONE
        // and posts no further repeat.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        touch(joystick, MotionEvent.ACTION_UP, 0, h / 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(Dir.UP, Dir.RIGHT, Dir.NONE, Dir.DOWN, Dir.LEFT, Dir.LEFT, Dir.LEFT, Dir.NONE), dirs);
    }

    private static void touch(JoystickView joystick, int action, float x, float y) {
        joystick.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
