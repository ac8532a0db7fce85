// Stand-in for the Android support library's NavigationView: the drawer's content. It inflates
// the menu named by app:menu and the header named by app:headerLayout, and shows them in a
// NavigationMenuView (its first child): the header, then one row per visible menu item (a
// submenu's title, then its items). Tapping a row reports its MenuItem to the listener.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.design.internal.NavigationMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout {
    private final View header;
    /** The rows below the header: a MenuItem, or a submenu title as a CharSequence. */
    private final List<Object> rows = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int menuRes = 0;
        int headerRes = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            } else if ("headerLayout".equals(attrs.getAttributeName(i))) {
                headerRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        Menu menu = new PopupMenu(context, this).getMenu();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        addRows(menu);
        NavigationMenuView list = new NavigationMenuView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        header = headerRes == 0 ? null : LayoutInflater.from(context).inflate(headerRes, list, false);
        list.setAdapter(new MenuAdapter());
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    private void addRows(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // No divider rows are added here, unlike the library, which draws a separator line
            // between menu groups.
            if (item.hasSubMenu()) {
                rows.add(item.getTitle());
                addRows(item.getSubMenu());
            } else {
                rows.add(item);
            }
        }
    }

    /** Unless given an exact width, the view is as wide as it may be, up to 280dp. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY) {
            int max = (int) (280 * getResources().getDisplayMetrics().density);
            int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                    ? max : Math.min(max, MeasureSpec.getSize(widthSpec));
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public View getHeaderView(int index) {
        return index == 0 ? header : null;
    }

    private class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int HEADER = 0, TITLE = 1, ITEM = 2;

        private int offset() {
            return header == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return rows.size() + offset();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < offset()) {
                return HEADER;
            }
            return rows.get(position - offset()) instanceof MenuItem ? ITEM : TITLE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = header;
            if (viewType != HEADER) {
                float dp = getResources().getDisplayMetrics().density;
                TextView row = new TextView(getContext());
                row.setLayoutParams(new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setMinHeight((int) (48 * dp));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
                row.setCompoundDrawablePadding((int) (32 * dp));
                row.setAlpha(viewType == TITLE ? 0.6f : 1f);
                view = row;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < offset()) {
                return;
            }
            Object row = rows.get(position - offset());
            TextView view = (TextView) holder.itemView;
            if (row instanceof MenuItem) {
                final MenuItem item = (MenuItem) row;
                view.setText(item.getTitle());
                // Icons are shown in their own colours here; the library tints them, by default
                // with the theme's secondary text colour.
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener's boolean answer is dropped here; in the library a true
                            // answer also marks the item checked and highlights its row, so this
                            // stub never shows a checked item.
                            listener.onNavigationItemSelected(item);
                        }
                    }
                });
            } else {
                view.setText((CharSequence) row);
            }
        }
    }
}
