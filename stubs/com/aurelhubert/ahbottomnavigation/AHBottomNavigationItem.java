// Stand-in for AHBottomNavigation's AHBottomNavigationItem (not served by any registry):
// a tab's title and icon drawable resource.
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {
    private final String title;
    private final int drawableRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }

    public String getTitle() { return title; }

    public int getDrawableRes() { return drawableRes; }
}
