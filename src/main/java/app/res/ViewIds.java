package app.res;

/**
 * View ids the settings lists name outside the app's R.
 */
public final class ViewIds {
    /** The action bar: accessibility services read it before the settings list. */
    public static final int traversalAnchor = androidx.appcompat.R.id.action_bar;

    private ViewIds() {
    }
}
