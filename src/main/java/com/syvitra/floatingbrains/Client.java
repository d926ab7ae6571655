/*
 * Keeps one socket.io connection to the game server for the whole process and turns phone input
 * into game events. get creates the single instance lazily; join binds the joystick and name
 * field, then connect registers the event handlers and opens the socket. A "u" event resets life
 * to three, records the player id and marks the client active, which lets movement be sent. An "n"
 * event takes away lives for hits and resyncs the direction. State changes reach the UI through
 * the Listener, and name edits are sent to the server and saved to shared preferences.
 */
package com.syvitra.floatingbrains;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client implements JoystickView.OnJoystickMoveListener, Emitter.Listener, TextWatcher {

    private static final String SERVER = "https://game-server.example";

    /**
     * The single shared instance is static, so it outlives any one activity; isSet tells whether
     * it has been created yet.
     */
    private static Client instance;

    private Socket mSocket;
    private Listener listener;
    /**
     * started is set when connect is called and cleared by close; connected follows the socket's
     * connect, disconnect and reconnect events.
     */
    private boolean connected, started;
    private String id;
    /**
     * True from a "u" event until life reaches zero; only while it is true are moves sent and "n"
     * events handled.
     */
    private boolean active;
    private int life;
    private Dir dir;
    private Context context;
    private String name;

    interface Listener {
        void onChangeState(boolean active);
        void onChangeLife(int life);
        void onNewId(String id);
    }

    private Client() {
        try {
            // The system property, when set, overrides the default server address; if the URI is
            // malformed the error is logged and mSocket stays null.
            mSocket = IO.socket(System.getProperty("floatingbrains.server", SERVER));
        } catch (URISyntaxException e) {
            Log.e("io", e.getMessage());
        }
    }

    public static boolean isSet() {
        return instance != null;
    }

    public static Client get() {
        if (instance == null)
            instance = new Client();
        return instance;
    }

    public static void close() {
        // Does nothing unless connect was called; clearing both flags lets a later join call
        // connect again.
        if (instance != null && instance.mSocket != null && instance.started) {
            try {
                instance.mSocket.disconnect();
                instance.connected = false;
                instance.started = false;
            } catch (Exception e) {
                Log.e("err", "close", e);
            }
        }
    }

    public Client setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isStarted() {
        return started;
    }

    public Client connect() {
        started = true;
        // Removes every registered handler first, so calling connect again does not register each
        // handler twice.
        mSocket.off();
        mSocket
            .once(Socket.EVENT_CONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            connected = true;
                        }
                    })
            .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connected = false;
                }
            })
            .on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connected = true;
                }
            })
            .on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    for (Object arg : args) {
                        Log.e("connect-err", arg + "");
                    }
                }
            })
            .on(Socket.EVENT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    for (Object arg : args) {
                        Log.e("err", arg + "");
                    }
                }
            })
            .on("g", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The server asks for a join with "g", and the client answers with a JOIN
                    // event that carries no data.
                    write(Type.JOIN);
                }
            })
            .on("u", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // Each "u" event restores full life (3) and notifies the listener before
                        // the id is read.
                        life = 3;
                        onChangeLife();
                        String newId = new JSONObject(args[0].toString()).getString("id");
                        // The listener hears about the id only when it is the first one or differs
                        // from the stored one, e.g. a fresh id after reconnecting.
                        if (id == null || !id.equals(newId)) {
                            id = newId;
                            if (listener != null)
                                listener.onNewId(id);
                        }
                        onReady();
                    } catch (JSONException e) {
                        Log.e("err", e.getMessage());
                    }
                }
            })
            .on("n", this);
        mSocket.connect();
        return this;
    }

    public Client registerComponents(Context context, JoystickView controller, EditText login) {
        this.context = context;
        name = login.getText().toString();
        // This instance becomes the joystick's direction listener; the 50 is passed through
        // unchanged.
        controller.setOnJoystickMoveListener(this, 50);
        // The context must be stored before the watcher is added, because afterTextChanged uses
        // it.
        login.addTextChangedListener(this);
        return this;
    }

    public Client join(Context context, JoystickView controller, EditText login) {
        registerComponents(context, controller, login);
        // Skips connect while the socket reports connected, so a repeat join only rebinds the
        // views.
        if (!connected)
            connect();
        return this;
    }

    public Client write(Type type, Object... data) {
        // The enum's one-letter id is the event name, and the varargs array becomes the event
        // arguments.
        mSocket.emit(type.id, data);
        return this;
    }

    public void onChangeLife() {
        // At zero the player is deactivated and the direction is reset, and the state change goes
        // out before the life count. For example, a hit at life 1 sends onChangeState(false) and
        // then onChangeLife(0).
        if (life == 0) {
            active = false;
            dir = Dir.NONE;
            if (listener != null)
                listener.onChangeState(false);
        }
        if (listener != null)
            listener.onChangeLife(life);
    }

    public void onReady() {
        active = true;
        if (listener != null)
            listener.onChangeState(true);
        // Sends the current name each time the client becomes ready.
        write(Type.NAME, name);
    }

    public boolean isActive() {
        return active;
    }

    public int getLife() {
        return life;
    }

    @Override
    public void onValueChanged(Dir newDir) {
        // Enum values compare by identity, so a repeat of the current direction is not resent.
        if (active && newDir != dir) {
            dir = newDir;
            write(Type.MOVEMENT, dir.id);
        }
    }

    @Override
    public void call(Object... args) {
        if (active) {
                try {
                    JSONObject data = new JSONObject(args[0].toString());
                    JSONArray hits = data.getJSONObject("d").getJSONArray("p");
                    // Each occurrence of this id in d.p costs one life, floored at zero. An id
                    // listed twice at life 3 leaves 1.
                    for (int i = 0 ; i < hits.length() ; i++) {
                        if (hits.getString(i).equals(id)) {
                            life = Math.max(0, life - 1);
                            onChangeLife();
                        }
                    }
                    JSONArray moves = data.getJSONArray("mv");
                    for (int i = 0 ; i < moves.length() ; i++) {
                        JSONObject move = moves.getJSONObject(i);
                        // Only the first move for this id is used. The server's "w" code becomes
                        // dir, with unknown codes mapping to NONE. The previous direction is then
                        // passed to onValueChanged, which sends it when it differs and the client
                        // is still active.
                        if (move.getString("id").equals(id)) {
                            Dir tmp = dir;
                            dir = Dir.get(move.getString("w"));
                            // With no earlier direction, onValueChanged is not called and nothing
                            // is sent.
                            if (tmp != null) {
                                onValueChanged(tmp);
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("err", e.getMessage());
                }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString();
        // Unchanged text is ignored. A change is sent as NAME and stored under "name", which
        // MainActivity reads back on create.
        if (!name.equals(this.name)) {
            this.name = name;
            write(Type.NAME, name);
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("name", name).apply();
        }
    }
}
