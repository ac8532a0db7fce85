// Stand-in for the Android support library's NavigationMenuView: the list inside a NavigationView
// (its first child) showing the header and the menu rows.
package android.support.design.internal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class NavigationMenuView extends RecyclerView {
    public NavigationMenuView(Context context) {
        super(context, null);
    }
}
