/*
 * Shared test helpers that drive MainActivity under Robolectric against a real game server.
 * startServer runs node's server.js once per JVM on a free port and hands its address to the app
 * through the floatingbrains.server property. Every server line after the first goes into
 * serverConsole for tests to read. Other helpers build the activity, accept the desktop join
 * dialog, count the lives shown and poll conditions while running the main looper. resetClient
 * clears the Client singleton so that the next test does not reuse the old client.
 */
package com.syvitra.floatingbrains;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

final class Host {

    /**
     * Copy-on-write because the reader thread appends while test threads read.
     */
    static final List<String> serverConsole = new CopyOnWriteArrayList<>();
    /**
     * Null until the first startServer; being static, one server serves every later test in the
     * JVM.
     */
    private static String server;

    static ActivityController<MainActivity> start() {
        // Registers the pop sound resource with ShadowMediaPlayer as a 100 ms clip with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.syvitra.floatingbrains/" + R.raw.pop),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static Menu menu(MainActivity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    static int livesShown(MainActivity activity) {
        int shown = 0;
        for (int id : new int[] {R.id.life1, R.id.life2, R.id.life3}) {
            ImageView life = activity.findViewById(id);
            // Only images created from R.drawable.life count, so a slot showing any other image
            // counts as a lost life.
            if (shadowOf(life.getDrawable()).getCreatedFromResId() == R.drawable.life)
                shown++;
        }
        return shown;
    }

    static void join(MainActivity activity) throws InterruptedException {
        menu(activity).performIdentifierAction(R.id.desktop_item, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> Client.isSet() && Client.get().isActive());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit. Each pass runs posted main-looper work, which would otherwise never
        // run, and sleeps so that background threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void startServer() throws Exception {
        if (server == null) {
            int port;
            // Port 0 lets the system choose a free port; the socket is closed so that node can
            // bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            ProcessBuilder builder = new ProcessBuilder("node", "server.js")
                    .directory(new File("stubs/game-server")).redirectErrorStream(true);
            builder.environment().put("PORT", String.valueOf(port));
            Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader console = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = console.readLine();
            // A null first line means the process ended; any line other than "listening…" fails
            // with that line as the message.
            assertTrue(line, line != null && line.startsWith("listening"));
            // Daemon, so the endless read does not keep the JVM alive.
            Thread reader = new Thread(() -> console.lines().forEach(serverConsole::add));
            reader.setDaemon(true);
            reader.start();
            server = "http://127.0.0.1:" + port;
        }
        // Set on every call, also when the server was already running.
        System.setProperty("floatingbrains.server", server);
    }

    static void resetClient() throws Exception {
        Client.close();
        // Clearing the private static field by reflection makes the next join build a new client.
        Field instance = Client.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
