// Stand-in for the Android support library's MenuItemCompat: the framework's MenuItem.
package android.support.v4.view;

import android.view.ActionProvider;
import android.view.MenuItem;

public class MenuItemCompat {

    public static ActionProvider getActionProvider(MenuItem item) {
        return item.getActionProvider();
    }
}
