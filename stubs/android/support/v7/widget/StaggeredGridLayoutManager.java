// Stand-in for the Android support library's StaggeredGridLayoutManager: the RecyclerView's items
// in spanCount columns (rows when horizontal), each item going to the shortest one.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = OrientationHelper.HORIZONTAL;
    public static final int VERTICAL = OrientationHelper.VERTICAL;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(orientation, spanCount, false);
    }
}
