/*
 * Inflates the main screen's layout with no parent and keeps its root, the ViewPager2 that pages
 * between screens and the TabLayout of tabs, so a screen can set getRoot() as its content and
 * reach both.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.dalreno.castscreen.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of activity_main: the pager and its tabs.
 */
public final class TabPagerBinding {

    private final View root;
    public final ViewPager2 pager;
    public final TabLayout tabs;

    private TabPagerBinding(View root) {
        this.root = root;
        pager = root.findViewById(R.id.pager);
        tabs = root.findViewById(R.id.tabs);
    }

    public static TabPagerBinding inflate(LayoutInflater inflater) {
        return new TabPagerBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return root;
    }
}
