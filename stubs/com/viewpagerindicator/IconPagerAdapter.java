// Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator): a pager adapter that names an icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
