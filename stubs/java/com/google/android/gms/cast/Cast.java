// Stand-in for the Google Cast SDK and the Chromecast's receiver app: the app launches on request, and the
// receiver answers each message back on its namespace, on the main thread, until it is stopped.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Cast {

    public static final Object API = new Object();
    public static final CastApi CastApi = new CastApi();

    public interface ApplicationConnectionResult {
        Status getStatus();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public static class Listener {

        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static class CastOptions {

        private final CastDevice device;

        private CastOptions(CastDevice device) {
            this.device = device;
        }

        /**
         * The listener is dropped, so onApplicationDisconnected is never called here, unlike the
         * SDK.
         */
        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(device);
        }

        public static class Builder {

            private final CastDevice device;

            private Builder(CastDevice device) {
                this.device = device;
            }

            public CastOptions build() {
                return new CastOptions(device);
            }
        }
    }

    public static class CastApi {

        private final Map<String, MessageReceivedCallback> channels = new HashMap<>();

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId,
                boolean relaunchIfRunning) {
            // Launching always succeeds here, whatever the application id.
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public Status getStatus() {
                    return new Status(0, null);
                }
            });
        }

        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callbacks) throws IOException {
            channels.put(namespace, callbacks);
        }

        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            channels.remove(namespace);
        }

        public PendingResult<Status> sendMessage(GoogleApiClient client, final String namespace, final String message) {
            final CastDevice device = ((CastOptions) client.getOptions()).device;
            final MessageReceivedCallback callback = channels.get(namespace);
            if (callback != null) {
                // The reply echoes the sent message to its own namespace callback on a later
                // main-loop turn, acting as the receiver.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessageReceived(device, namespace, message);
                    }
                });
            }
            return new PendingResult<>(new Status(0, null));
        }

        public void stopApplication(GoogleApiClient client) {
            channels.clear();
        }
    }
}
