// Stand-in for the vendor UI library's activity: an AppCompatActivity whose action bar, given by k0(),
// shows the Up arrow.
package miuix.appcompat.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class z_2 extends AppCompatActivity {
    private b_2 actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public b_2 k0() {
        if (actionBar == null) {
            actionBar = new b_2(getSupportActionBar());
        }
        return actionBar;
    }
}
