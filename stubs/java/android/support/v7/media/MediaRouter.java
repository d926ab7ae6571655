// Stand-in for the Android support library's MediaRouter: it discovers one cast device, the Chromecast stand-in,
// once a callback requests discovery, and tells its callbacks when a route is selected or unselected.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1;

    private static MediaRouter instance;

    private final Context context;
    private final Map<Callback, Integer> callbacks = new LinkedHashMap<>();
    private final RouteInfo device = new RouteInfo("Chromecast");
    private RouteInfo selected;

    private MediaRouter(Context context) {
        this.context = context;
    }

    public static MediaRouter getInstance(Context context) {
        if (instance == null || instance.context != context)
            instance = new MediaRouter(context);
        return instance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, flags);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public List<RouteInfo> getRoutes() {
        // Only the Chromecast route can be listed, and only while a callback holds exactly the
        // discovery flag; the library's list also holds the default route.
        boolean discovering = callbacks.containsValue(CALLBACK_FLAG_REQUEST_DISCOVERY);
        return discovering ? Collections.singletonList(device) : Collections.<RouteInfo>emptyList();
    }

    /**
     * Null when nothing is selected, unlike the library, which reports its default route.
     */
    public RouteInfo getSelectedRoute() {
        return selected;
    }

    public void selectRoute(RouteInfo route) {
        selected = route;
        for (Callback callback : new ArrayList<>(callbacks.keySet()))
            callback.onRouteSelected(this, route);
    }

    public void unselect(int reason) {
        RouteInfo route = selected;
        selected = null;
        for (Callback callback : new ArrayList<>(callbacks.keySet()))
            callback.onRouteUnselected(this, route);
    }

    public abstract static class Callback {

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {

        private final String name;
        private final Bundle extras = new Bundle();

        RouteInfo(String name) {
            this.name = name;
            extras.putString("com.google.android.gms.cast.EXTRA_CAST_DEVICE", name);
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.categories) {
                if (category.startsWith("com.google.android.gms.cast.CATEGORY_CAST/"))
                    return true;
            }
            return false;
        }
    }
}
