/*
 * End-to-end Robolectric tests that run MainActivity against the node game server started by Host.
 * They join through the desktop menu item or the cast button. Each test starts the server if
 * needed and builds a fresh activity; afterwards it closes and clears the Client singleton.
 * Assertions read the activity's title, toasts and life icons, the Client's state, and the lines
 * the server printed.
 */
package com.syvitra.floatingbrains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        activity = Host.start().get();
    }

    @After
    public void tearDown() throws Exception {
        Host.resetClient();
    }

    private void chooseDesktop() {
        // While connected this leaves the game; otherwise it opens the confirm dialog that
        // Host.join accepts.
        Host.menu(activity).performIdentifierAction(R.id.desktop_item, 0);
    }

    private void touch(int action) {
        View joystick = activity.findViewById(R.id.controller);
        // The touch is at the left edge, halfway down, so the joystick reads LEFT, beyond its
        // radius; no UP follows, so the direction keeps repeating.
        joystick.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, joystick.getHeight() / 2f, 0));
    }

    private void chat(String text) {
        activity.findViewById(R.id.chat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void desktopJoinsTheGameThenLeavesIt() throws Exception {
        Host.join(activity);
        // Once joined, all three lives show and the title offers the desktop item.
        Host.await(() -> Host.livesShown(activity) == 3);
        assertEquals(activity.getString(R.string.connect_desktop), activity.getTitle().toString());
        // Choosing desktop again while connected disconnects with a toast and stops the client.
        chooseDesktop();
        assertEquals(activity.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(Client.get().isStarted());
        // Cleared so that the count of "join" lines below covers only the rejoin.
        Host.serverConsole.clear();
        Host.join(activity);
        Host.await(() -> Host.serverConsole.contains("join"));
        chat("back");
        Host.await(() -> Host.serverConsole.contains(": back"));
        assertEquals(1, Collections.frequency(Host.serverConsole, "join"));
    }

    @Test
    public void desktopWithoutNetworkSaysSo() {
        // With no active network, confirming the desktop dialog gives the internet toast instead
        // of a client.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chooseDesktop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work so that the toast has been shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
        assertFalse(Client.get().isStarted());
    }

    @Test
    public void steeringIntoTheEdgeTakesEveryLife() throws Exception {
        Host.join(activity);
        // Held LEFT toward the edge, the client loses every life until it is no longer active.
        touch(MotionEvent.ACTION_DOWN);
        Host.await(() -> !Client.get().isActive());
        Host.await(() -> Host.livesShown(activity) == 0);
        assertEquals(0, Client.get().getLife());
    }

    @Test
    public void nameIsSentAndKeptForTheNextStart() throws Exception {
        Host.join(activity);
        ((EditText) activity.findViewById(R.id.login)).setText("Ada");
        chat("hello");
        Host.await(() -> Host.serverConsole.contains("Ada: hello"));
        // A new activity after the reset shows the name kept from the earlier run.
        Host.resetClient();
        assertEquals("Ada", ((EditText) Host.start().get().findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void chatSendsOnlyTextAndOnlyWhileConnected() throws Exception {
        // Before joining, the chat button only toasts not_connected.
        activity.findViewById(R.id.chat).performClick();
        assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        Host.join(activity);
        // With no name set, "second" logs as ": second", so an empty message would log as ": ".
        // Its absence once the later line has arrived shows the empty one was never sent.
        chat("");
        chat("second");
        Host.await(() -> Host.serverConsole.contains(": second"));
        assertFalse(Host.serverConsole.contains(": "));
    }

    @Test
    public void activityCreatedAgainShowsTheCurrentLives() throws Exception {
        Host.join(activity);
        touch(MotionEvent.ACTION_DOWN);
        Host.await(() -> Client.get().getLife() < 3);
        touch(MotionEvent.ACTION_UP);
        Thread.sleep(300);
        // An activity built while the client lives on must show the client's current life count,
        // not a fresh three.
        MainActivity again = Host.start().get();
        Host.await(() -> Host.livesShown(again) == Client.get().getLife());
        assertTrue(Client.get().getLife() > 0);
    }

    @Test
    public void castingJoinsTheGameThroughTheReceiverUntilUnselected() throws Exception {
        View castButton = Host.menu(activity).findItem(R.id.media_route_menu_item).getActionView();
        castButton.performClick();
        // Item 0 is the only route that the stub MediaRouter lists once discovery is requested,
        // and that route is named "Chromecast".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.await(() -> activity.getTitle().toString().equals("Chromecast"));
        assertTrue(Client.get().isActive());
        chooseDesktop();
        // Choosing desktop while casting only toasts connected.
        assertEquals(activity.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        // A click while a route is selected unselects it, which stops the client.
        castButton.performClick();
        assertFalse(Client.get().isStarted());
    }
}
