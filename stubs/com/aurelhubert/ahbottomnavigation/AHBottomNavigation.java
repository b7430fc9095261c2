// Stand-in for the AHBottomNavigation library (not served by any registry): a horizontal bar of
// equal-width tabs (icon + title) that tints the selected tab and reports taps to a listener.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AHBottomNavigation extends LinearLayout {
    /**
     * Only two title states exist in this stub, unlike the library, whose TitleState also has
     * SHOW_WHEN_ACTIVE, which shows just the selected tab's title.
     */
    public enum TitleState { ALWAYS_SHOW, ALWAYS_HIDE }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private int defaultBackgroundColor = Color.WHITE;
    private TitleState titleState = TitleState.ALWAYS_SHOW;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;
    private int currentItem = -1;
    private OnTabSelectedListener listener;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = getChildCount();
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getDrawableRes());
        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        cell.addView(icon);
        cell.addView(title);
        cell.setOnClickListener(v -> {
            if (listener == null || listener.onTabSelected(position, position == currentItem)) {
                currentItem = position;
                applyLook();
            }
        });
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (currentItem < 0) currentItem = 0;
        applyLook();
    }

    private void applyLook() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) getChildAt(i);
            int color = i == currentItem ? accentColor : inactiveColor;
            ((ImageView) cell.getChildAt(0)).setColorFilter(color);
            TextView title = (TextView) cell.getChildAt(1);
            title.setTextColor(color);
            title.setVisibility(titleState == TitleState.ALWAYS_HIDE ? View.GONE : View.VISIBLE);
        }
    }

    public int getDefaultBackgroundColor() { return defaultBackgroundColor; }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        setBackgroundColor(color);
    }

    public TitleState getTitleState() { return titleState; }

    public void setTitleState(TitleState state) { titleState = state; applyLook(); }

    public int getAccentColor() { return accentColor; }

    public void setAccentColor(int color) { accentColor = color; applyLook(); }

    public int getInactiveColor() { return inactiveColor; }

    public void setInactiveColor(int color) { inactiveColor = color; applyLook(); }

    public void setOnTabSelectedListener(OnTabSelectedListener l) { listener = l; }

    /**
     * Here the selection changes only by a tap; the library also offers setCurrentItem, which this
     * stub lacks.
     */
    public int getCurrentItem() { return currentItem; }
}
