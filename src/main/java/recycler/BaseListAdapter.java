package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of the app lists. initialize() runs the subclass's setup once the adapter is set on its
 * list; subclasses bind their own rows.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public void initialize() {
        onInitialize();
    }

    public abstract void onInitialize();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
