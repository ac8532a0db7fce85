// Stand-in for the Android support library's LinearLayoutManager: the RecyclerView's items in one
// vertical or horizontal line, optionally from the end.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = OrientationHelper.HORIZONTAL;
    public static final int VERTICAL = OrientationHelper.VERTICAL;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(orientation, 1, reverseLayout);
    }

    /**
     * Any value passes; the library rejects unknown orientations.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }
}
