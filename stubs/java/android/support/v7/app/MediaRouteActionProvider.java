// Stand-in for the Android support library's MediaRouteActionProvider: the cast button. A click offers the routes
// that match the selector; a click while a route is selected unselects it.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.ActionProvider;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteActionProvider extends ActionProvider implements View.OnClickListener {

    private final Context context;
    private MediaRouteSelector selector;

    public MediaRouteActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public View onCreateActionView() {
        Button button = new Button(context);
        button.setText("Cast");
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        final MediaRouter router = MediaRouter.getInstance(context.getApplicationContext());
        // A click while a route is selected unselects it at once here, whereas the library's
        // button opens a controller dialog from which casting is stopped.
        if (router.getSelectedRoute() != null) {
            router.unselect(0);
            return;
        }
        final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (selector != null && route.matchesSelector(selector)) {
                routes.add(route);
                names.add(route.getName());
            }
        }
        new android.app.AlertDialog.Builder(view.getContext())
                .setTitle("Cast to")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        router.selectRoute(routes.get(which));
                    }
                })
                .show();
    }
}
