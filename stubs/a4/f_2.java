// Stand-in for the vendor UI library's item decoration of a reorderable list: a divider between rows.
package a4;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

public class f_2 extends DividerItemDecoration {

    public f_2(Context context, g_2 callback) {
        super(context, VERTICAL);
    }
}
