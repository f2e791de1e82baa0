// Stand-in for the vendor UI library's list adapter base: an androidx RecyclerView adapter whose
// V() refreshes the adapter's own state through the subclass hook U().
package a4;

import androidx.recyclerview.widget.RecyclerView;

public abstract class e_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Called after the items were set or moved. */
    public void V() {
        U();
    }

    public abstract void U();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
