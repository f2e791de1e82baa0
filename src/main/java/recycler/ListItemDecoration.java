package recycler;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider line between the rows of a vertical app list.
 */
public class ListItemDecoration extends DividerItemDecoration {

    public ListItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
