// Stand-in for the vendor's themed Activity: a plain android.app.Activity.
package miui.app;

public class Activity extends android.app.Activity {
}
