// Stand-in for the vendor UI library's action bar: the activity's AppCompat action bar (all ActionBar
// calls pass to it). Without a bar (a dialog theme) the title and display calls the app makes do nothing.
package miuix.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.ActionBar;

/**
 * Forwards each abstract member of androidx's ActionBar to the wrapped bar. Its non-abstract
 * members, such as setHomeAsUpIndicator and setHomeButtonEnabled, are not overridden here, so they
 * keep ActionBar's own empty bodies and never reach the wrapped bar.
 */
public class MiuiActionBar extends ActionBar {
    private final ActionBar bar;

    public MiuiActionBar(ActionBar bar) {
        this.bar = bar;
    }

    /** The vendor's meaning of this call is unknown; it leaves the bar as it is. */
    public void l() {
    }

    @Override public void setCustomView(View view) { bar.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) { bar.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { bar.setCustomView(resId); }
    @Override public void setIcon(int resId) { bar.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { bar.setIcon(icon); }
    @Override public void setLogo(int resId) { bar.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { bar.setLogo(logo); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { bar.setListNavigationCallbacks(adapter, callback); }
    @Override public void setSelectedNavigationItem(int position) { bar.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return bar.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return bar.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { bar.setTitle(title); }
    @Override public void setTitle(int resId) { if (bar != null) bar.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { bar.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { bar.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { if (bar != null) bar.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { bar.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { bar.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { bar.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { bar.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { bar.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setBackgroundDrawable(Drawable d) { bar.setBackgroundDrawable(d); }
    @Override public View getCustomView() { return bar.getCustomView(); }
    @Override public CharSequence getTitle() { return bar.getTitle(); }
    @Override public CharSequence getSubtitle() { return bar.getSubtitle(); }
    @Override public int getNavigationMode() { return bar.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) { bar.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return bar.getDisplayOptions(); }
    @Override public Tab newTab() { return bar.newTab(); }
    @Override public void addTab(Tab tab) { bar.addTab(tab); }
    @Override public void addTab(Tab tab, boolean setSelected) { bar.addTab(tab, setSelected); }
    @Override public void addTab(Tab tab, int position) { bar.addTab(tab, position); }
    @Override public void addTab(Tab tab, int position, boolean setSelected) { bar.addTab(tab, position, setSelected); }
    @Override public void removeTab(Tab tab) { bar.removeTab(tab); }
    @Override public void removeTabAt(int position) { bar.removeTabAt(position); }
    @Override public void removeAllTabs() { bar.removeAllTabs(); }
    @Override public void selectTab(Tab tab) { bar.selectTab(tab); }
    @Override public Tab getSelectedTab() { return bar.getSelectedTab(); }
    @Override public Tab getTabAt(int index) { return bar.getTabAt(index); }
    @Override public int getTabCount() { return bar.getTabCount(); }
    @Override public int getHeight() { return bar.getHeight(); }
    @Override public void show() { bar.show(); }
    @Override public void hide() { bar.hide(); }
    @Override public boolean isShowing() { return bar.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { bar.addOnMenuVisibilityListener(listener); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { bar.removeOnMenuVisibilityListener(listener); }
}
