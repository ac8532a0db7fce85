// Stand-in for the Android support library's RecyclerView: a view group that holds one view holder
// per item of its adapter (created with onCreateViewHolder, bound with onBindViewHolder) and lays
// the item views out as its LayoutManager says: in one line (LinearLayoutManager) or in span
// columns (StaggeredGridLayoutManager). notifyDataSetChanged rebinds every item, reusing holders
// of the same view type. Item decorations add space around items and draw on the list. No
// recycling on scroll: every item view is a child.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnChildAttachStateChangeListener> attachListeners = new ArrayList<>();
    /** Per child, from the last measure: decoration insets, lane, and start along the main axis. */
    private Rect[] insets = new Rect[0];
    private int[] lanes = new int[0], starts = new int[0];

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Unlike the support library, which only marks its items changed and rebinds them at the
         * next layout, this rebinds every item right away, before notifyDataSetChanged returns.
         */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.bindAll();
            }
        }
    }

    public abstract static class LayoutManager {
        int orientation;
        int spanCount;
        boolean reverse;
        int scrollPosition = NO_POSITION;
        RecyclerView recyclerView;

        LayoutManager(int orientation, int spanCount, boolean reverse) {
            this.orientation = orientation;
            this.spanCount = Math.max(1, spanCount);
            this.reverse = reverse;
        }

        void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }

        /** Scrolls so that the item at position starts the list, at the next layout. */
        public void scrollToPosition(int position) {
            scrollPosition = position;
            requestLayout();
        }
    }

    /**
     * Only onDraw, run before the children are drawn, and a position-based getItemOffsets are
     * offered, whereas the support library's decorations also have onDrawOver and overloads that
     * take the item view and a State.
     */
    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.setEmpty();
        }
    }

    public interface OnChildAttachStateChangeListener {
        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }

    /** A hint that the list's size does not depend on its items; this layout needs no such hint. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layout = layoutManager;
        layoutManager.recyclerView = this;
        requestLayout();
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null && adapter.recyclerView == this) {
            adapter.recyclerView = null;
        }
        adapter = newAdapter;
        holders.clear();
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        bindAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        setWillNotDraw(false);
        requestLayout();
    }

    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        attachListeners.add(listener);
    }

    /** The adapter position of an item view of this list, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child); // the children are the item views in adapter order
    }

    /** Binds a holder for every adapter item, reusing the current holders by view type. */
    @SuppressWarnings("unchecked")
    void bindAll() {
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            for (ViewHolder h : old) {
                if (h.viewType == type) {
                    holder = h;
                    old.remove(h);
                    break;
                }
            }
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
            }
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        for (OnChildAttachStateChangeListener l : attachListeners) {
            l.onChildViewAttachedToWindow(child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        for (OnChildAttachStateChangeListener l : attachListeners) {
            l.onChildViewDetachedFromWindow(child);
        }
    }

    private boolean vertical() {
        return layout == null || layout.orientation == OrientationHelper.VERTICAL;
    }

    private int spans() {
        return layout == null ? 1 : layout.spanCount;
    }

    /** The spec left for children after the padding, divided among the lanes. */
    private static int available(int spec, int padding, int parts) {
        if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) {
            return spec;
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(spec) - padding) / parts,
                MeasureSpec.getMode(spec));
    }

    /** Along the scrolling axis an item is as big as it wants, or the list's size if match_parent. */
    private static int childSpec(int spec, int used, int dimension, boolean scrolls) {
        if (!scrolls) {
            return getChildMeasureSpec(spec, used, dimension);
        }
        if (dimension >= 0) {
            return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
        }
        if (dimension == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(spec) != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(spec) - used),
                    MeasureSpec.getMode(spec));
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = vertical();
        int spans = spans();
        int count = getChildCount();
        int widthLeft = available(widthSpec, getPaddingLeft() + getPaddingRight(), vertical ? spans : 1);
        int heightLeft = available(heightSpec, getPaddingTop() + getPaddingBottom(), vertical ? 1 : spans);
        insets = new Rect[count];
        lanes = new int[count];
        starts = new int[count];
        int[] laneEnds = new int[spans];
        int cross = 0;
        Rect offsets = new Rect();
        for (int n = 0; n < count; n++) {
            int i = layout != null && layout.reverse ? count - 1 - n : n;
            View child = getChildAt(i);
            insets[i] = new Rect();
            if (child.getVisibility() == GONE) {
                continue;
            }
            for (ItemDecoration decoration : decorations) {
                decoration.getItemOffsets(offsets, i, this);
                insets[i].left += offsets.left;
                insets[i].top += offsets.top;
                insets[i].right += offsets.right;
                insets[i].bottom += offsets.bottom;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int usedWidth = lp.leftMargin + lp.rightMargin + insets[i].left + insets[i].right;
            int usedHeight = lp.topMargin + lp.bottomMargin + insets[i].top + insets[i].bottom;
            child.measure(childSpec(widthLeft, usedWidth, lp.width, !vertical),
                    childSpec(heightLeft, usedHeight, lp.height, vertical));
            int width = child.getMeasuredWidth() + usedWidth;
            int height = child.getMeasuredHeight() + usedHeight;
            int lane = 0;
            for (int k = 1; k < spans; k++) {
                if (laneEnds[k] < laneEnds[lane]) {
                    lane = k;
                }
            }
            lanes[i] = lane;
            starts[i] = laneEnds[lane];
            laneEnds[lane] += vertical ? height : width;
            cross = Math.max(cross, vertical ? width : height);
        }
        int main = 0;
        for (int end : laneEnds) {
            main = Math.max(main, end);
        }
        int contentWidth = vertical ? cross * spans : main;
        int contentHeight = vertical ? main : cross * spans;
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int laneSize = vertical ? (getWidth() - getPaddingLeft() - getPaddingRight()) / spans()
                : (getHeight() - getPaddingTop() - getPaddingBottom()) / spans();
        for (int i = 0; i < getChildCount() && i < starts.length; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin + insets[i].left
                    + (vertical ? lanes[i] * laneSize : starts[i]);
            int top = getPaddingTop() + lp.topMargin + insets[i].top
                    + (vertical ? starts[i] : lanes[i] * laneSize);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // The view handles no touch, so unlike the support library's RecyclerView it does not
        // scroll on a drag; only scrollToPosition moves it, here at the next layout.
        if (layout != null && layout.scrollPosition >= 0 && layout.scrollPosition < starts.length) {
            int start = starts[layout.scrollPosition];
            scrollTo(vertical ? 0 : start, vertical ? start : 0);
            layout.scrollPosition = NO_POSITION;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
