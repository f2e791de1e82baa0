// Stand-in for the vendor's themed ListActivity: a plain android.app.ListActivity.
package miui.app;

public class ListActivity extends android.app.ListActivity {
}
