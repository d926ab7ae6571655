/*
 * Runs the controller screen: joystick, name field, three life icons, chat button and a banner ad,
 * with game traffic handled by the shared Client. Selecting a Cast route builds a GoogleApiClient;
 * once it connects the receiver app is launched. A successful launch joins the game socket and
 * opens a message channel on NAMESPACE. Client callbacks come back here: a new player id is sent
 * to the receiver over that channel, and life changes redraw the icons and play a sound. The
 * desktop menu item joins or leaves without Cast, and teardown ends both the Cast session and the
 * socket.
 */
package com.syvitra.floatingbrains;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class MainActivity
        extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            ResultCallback<Cast.ApplicationConnectionResult>,
            Client.Listener,
            View.OnClickListener,
            Cast.MessageReceivedCallback {

    /**
     * The Cast channel name used both to send the player id and to receive messages from the
     * receiver app.
     */
    private static final String NAMESPACE = "urn:x-cast:com.example.floatingbrains";

    private GoogleApiClient mApiClient;
    private Cast.Listener mCastClientListener;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter mMediaRouter;
    private Callback mMediaRouterCallback;
    /**
     * Set after a successful launch. teardown checks it before stopping the app, and the desktop
     * menu item uses it to choose between reporting connected and disconnecting.
     */
    private boolean mApplicationStarted;
    /**
     * Set while the Cast connection is suspended, so the next onConnected resumes instead of
     * launching the app again.
     */
    private boolean mWaitingForReconnect;
    /**
     * Three icons; icon i shows a full life when i + 1 is at most the current life.
     */
    private ImageView[] lives;
    private JoystickView joystick;
    private EditText name;
    private View help;
    private AdView adView;
    private MediaPlayer pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        joystick = findViewById(R.id.controller);
        name = findViewById(R.id.login);
        // Restores the name Client saved under "name" in the package-named preferences; the field
        // is empty when none was saved.
        name.setText(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("name", ""));
        help = findViewById(R.id.help);
        lives = new ImageView[] {
                findViewById(R.id.life1),
                findViewById(R.id.life2),
                findViewById(R.id.life3)
        };
        findViewById(R.id.chat).setOnClickListener(this);
        pop = MediaPlayer.create(this, R.raw.pop);
        pop.setVolume(0.5f, 0.5f);
        // The Client singleton survives the activity being recreated. When it already exists, the
        // new views and this listener are rebound and the current state is redrawn.
        // registerComponents rereads the name from the field just restored.
        if (Client.isSet()) {
            help.setVisibility(View.INVISIBLE);
            Client.get().registerComponents(this, joystick, name).setListener(this);
            boolean active = Client.get().isActive();
            onChangeState(active);
            // Lives are redrawn only while active; onChangeLife also plays the sound when life is
            // below 3.
            if (active)
                onChangeLife(Client.get().getLife());
        }
        // Both callback objects must exist before the router callback is added and before any
        // route can be selected.
        mMediaRouterCallback = new Callback();
        mCastClientListener = new Listener();
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.app_id))).build();
        // Registered here without the discovery flag; onStart adds it again asking for discovery.
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback);
        // Any failure building or loading the ad is only logged, and the screen works without the
        // banner.
        try {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adView.setAdSize(AdSize.BANNER);
            ((LinearLayout) findViewById(R.id.layout_ad)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            Log.e("ad", "cannot display ad", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem mediaRouteItem = menu.findItem(R.id.media_route_menu_item);
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteItem);
        // Limits the Cast button to receivers that can run this app id.
        mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        // Any menu choice hides the help overlay.
        help.setVisibility(View.INVISIBLE);
        switch (item.getItemId()) {


            case R.id.desktop_item:
                // When the socket is started, the item reports connected if a Cast app is running;
                // otherwise it closes the socket, acting as a leave toggle.
                if (Client.get().isStarted()) {
                    if (mApplicationStarted) {
                        Toast.makeText(this, R.string.connected, Toast.LENGTH_SHORT).show();
                    } else {
                        Client.close();
                        Toast.makeText(this, R.string.disconnected, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // When not started, a dialog asks for confirmation and joins only when a
                    // network is connected.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.connect_desktop)
                            .setIcon(R.drawable.ic_vol_type_tv_light)
                            .setMessage(R.string.desktop_text)
                            .setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
                                        if (activeNetwork != null && activeNetwork.isConnected()) {
                                            setTitle(R.string.connect_desktop);
                                            // The listener is set before join so events from the
                                            // first "u" reach this activity.
                                            Client.get().setListener(MainActivity.this).join(MainActivity.this, joystick, name);
                                        } else {
                                            Toast.makeText(MainActivity.this, R.string.internet, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Log.e("internet", "cannot connect", e);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
                break;

            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Discovery runs only while the activity is visible; onStop removes the callback.
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    @Override
    protected void onStop() {
        mMediaRouter.removeCallback(mMediaRouterCallback);
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Google Play services callbacks
     */

    @Override
    public void onConnected(Bundle hint) {
        // After a suspension the existing session resumes, so the launch is skipped once and the
        // flag cleared.
        if (mWaitingForReconnect) {
            mWaitingForReconnect = false;
        } else {
            try {
                // The false asks not to relaunch a receiver that is already running; the outcome
                // arrives in onResult.
                Cast.CastApi.launchApplication(mApiClient, getString(R.string.app_id), false).setResultCallback(this);
            } catch (Exception e) {
                Toast.makeText(this, "Failed to launch application", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResult(Cast.ApplicationConnectionResult result) {
        Status status = result.getStatus();
        if (status.isSuccess()) {
            // Joins the socket only if it is not already started, for example from the desktop
            // menu item.
            if (!Client.get().isStarted()) {
                try {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        Client.get().setListener(this).join(this, joystick, name);
                    } else {
                        Toast.makeText(this, R.string.internet, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any failure while checking the network or joining is logged, and the Cast
                    // setup below still runs.
                    Log.e("internet", "cannot connect", e);
                }
            }

            // Set whenever the launch succeeded, even if the socket join was skipped.
            mApplicationStarted = true;

            try {
                // Messages on NAMESPACE are delivered to onMessageReceived.
                Cast.CastApi.setMessageReceivedCallbacks(mApiClient, NAMESPACE, this);
            } catch (IOException e) {
                Log.e("err", "Exception while creating channel", e);
            }
        } else {
            // A failed launch tears down the Cast client and closes the socket.
            teardown();
            Toast.makeText(this, "Can not connect to Chromecast", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMessage(String message) {
        // Without a Cast client this does nothing; send failures are only logged.
        if (mApiClient != null) {
            try {
                Cast.CastApi.sendMessage(mApiClient, NAMESPACE, message)
                        .setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status result) {
                                        if (!result.isSuccess()) {
                                            Log.e("sendFail", result.getStatusMessage());
                                        }
                                    }
                                }
                        );
            } catch (Exception e) {
                Log.e("err", "Exception while sending message", e);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The Cast client is kept, and onConnected clears this flag when the connection returns.
        mWaitingForReconnect = true;
        Toast.makeText(this, "Connexion suspended", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        teardown();
        Toast.makeText(this, "Connection to Chromecast failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChangeState(boolean active) {
    }

    @Override
    public void onChangeLife(final int life) {
        // Client calls this from socket event callbacks, which run off the UI thread, so icon
        // updates are posted to it. For example, life 2 shows icons one and two full and icon
        // three empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0 ; i < lives.length ; i++) {
                    lives[i].setImageResource(i + 1 <= life ? R.drawable.life : R.drawable.nolife);
                }
            }
        });
        // Plays on every call below full life, so a hit from 3 to 2 pops, while the reset to 3 on
        // "u" does not.
        if (life < 3) {
            pop.start();
        }
    }

    @Override
    public void onNewId(String id) {
        // Forwards the new player id to the receiver over the Cast channel, if a Cast client
        // exists.
        sendMessage(id);
    }

    @Override
    public void onClick(View v) {
        // isSet is checked first so that get does not create a client just to answer the click.
        if (Client.isSet() && Client.get().isStarted()) {
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            new AlertDialog.Builder(this)
                .setView(input)
                .setTitle(R.string.message)
                .setIcon(android.R.drawable.ic_dialog_email)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // Empty text is not sent.
                        if (!text.isEmpty())
                            Client.get().write(Type.MESSAGE, text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        } else {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String ns, String message) {
        // Any message on the channel sets the title to the device's friendly name; the message
        // text is not used.
        setTitle(castDevice.getFriendlyName());
    }

    /**
     * Passed into the CastOptions; when the receiver app disconnects, everything is torn down.
     */
    private class Listener extends Cast.Listener {

        @Override
        public void onApplicationDisconnected(int errorCode) {
            teardown();
            Toast.makeText(MainActivity.this, "Application disconnected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Media router callback that turns a selected route into a new Cast client.
     */
    private class Callback extends MediaRouter.Callback {

        private CastDevice mSelectedDevice;

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            help.setVisibility(View.INVISIBLE);
            // A route whose extras hold no Cast device is ignored.
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
            if (mSelectedDevice != null) {
                // A fresh client is built on each selection, with its connection callbacks sent to
                // this activity.
                mApiClient = new GoogleApiClient.Builder(MainActivity.this)
                        .addApi(Cast.API, Cast.CastOptions.builder(mSelectedDevice, mCastClientListener).build())
                        .addOnConnectionFailedListener(MainActivity.this)
                        .addConnectionCallbacks(MainActivity.this)
                        .build();
                mApiClient.connect();
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            // Deselecting the route ends the Cast session and also closes the game socket.
            teardown();
            mSelectedDevice = null;
        }
    }

    /**
     * Tear down the connection to the receiver
     */
    private void teardown() {
        Log.d("err", "teardown");
        if (mApiClient != null) {
            try {
                // The app is stopped and its channel removed only if it was launched and the
                // client is connected or connecting. Cast errors are shown as a toast.
                if (mApplicationStarted) {
                    if (mApiClient.isConnected() || mApiClient.isConnecting()) {
                        try {
                            Cast.CastApi.stopApplication(mApiClient);
                            Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, NAMESPACE);
                        } catch (IOException e) {
                            Log.e("err", "Exception while removing channel", e);
                        }
                        mApiClient.disconnect();
                    }
                    mApplicationStarted = false;
                }
                // Cleared so sendMessage does nothing until another route is selected.
                mApiClient = null;
            } catch (Exception err) {
                Toast.makeText(this, err.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // These resets run even when there is no Cast client.
        mMediaRouterCallback.mSelectedDevice = null;
        mWaitingForReconnect = false;
        // Ending Cast also leaves the game; close does nothing if the socket was never started.
        Client.close();
    }
}
