// Stand-in for the vendor UI library's activity: an AppCompatActivity whose action bar, given by
// getMiuiActionBar(), shows the Up arrow. As when each page owns its bar, Up goes to the page on top
// first, the bar shows the title of the page on top when the back stack changes, and Up that nothing
// consumed acts as Back.
package miuix.appcompat.app;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.WindowCallbackWrapper;
import androidx.fragment.app.Fragment;

public class MiuiActivity extends AppCompatActivity {
    private MiuiActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the bar is made, which hands this callback to the bar's Up button.
        getWindow().setCallback(new WindowCallbackWrapper(getWindow().getCallback()) {
            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                MiuiFragment page = topPage();
                return item.getItemId() == android.R.id.home && page != null && page.onOptionsItemSelected(item)
                        || super.onMenuItemSelected(featureId, item);
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            MiuiFragment page = topPage();
            if (page != null && page.title != null) {
                getMiuiActionBar().setTitle(page.title);
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** The last page added to the activity, or null. */
    private MiuiFragment topPage() {
        MiuiFragment top = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MiuiFragment) {
                top = (MiuiFragment) fragment;
            }
        }
        return top;
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (!super.onSupportNavigateUp()) {
            onBackPressed();
        }
        return true;
    }

    public MiuiActionBar getMiuiActionBar() {
        if (actionBar == null) {
            actionBar = new MiuiActionBar(getSupportActionBar());
        }
        return actionBar;
    }
}
