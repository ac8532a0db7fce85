// Stand-in for the Android support library's AppBarLayout: a vertical LinearLayout (the app bar)
// whose offset follows the scroll of a sibling ScrollView: 0 at the top, down to
// -getTotalScrollRange() (its height less its android:minHeight) once scrolled that far. The
// listeners hear the offset at the first layout and on each change; the bar itself stays in place.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();
    private int offset;
    private boolean reported;

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Unlike the library, whose range comes from the children's scroll flags, this is the bar's
     * height less its minimum height.
     */
    public final int getTotalScrollRange() {
        return Math.max(0, getHeight() - getMinimumHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ScrollView) {
                parent.getChildAt(i).setOnScrollChangeListener(new OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                        setOffset(-Math.min(y, getTotalScrollRange()));
                    }
                });
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!reported) {
            setOffset(0);
        }
    }

    private void setOffset(int newOffset) {
        if (reported && newOffset == offset) {
            return;
        }
        reported = true;
        offset = newOffset;
        for (OnOffsetChangedListener l : new ArrayList<>(listeners)) {
            l.onOffsetChanged(this, newOffset);
        }
    }
}
