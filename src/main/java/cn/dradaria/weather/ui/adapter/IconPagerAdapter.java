/*
 * Declares a page count and an icon resource for each page index.
 */
package cn.dradaria.weather.ui.adapter;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
