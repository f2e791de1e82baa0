// Stand-in for the vendor UI library's activity: an AppCompatActivity whose k0() gives its action bar.
package miuix.appcompat.app;

import androidx.appcompat.app.AppCompatActivity;

public class z_2 extends AppCompatActivity {
    private b_2 actionBar;

    public b_2 k0() {
        if (actionBar == null) {
            actionBar = new b_2(getSupportActionBar());
        }
        return actionBar;
    }
}
