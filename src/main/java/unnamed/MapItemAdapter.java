package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's categories or paths in a recycler list (MapFragment2): symbol in the item's colour,
 * name and a check box. A tap switches the item on or off: a category posts
 * CategoriesChangedEvent, a path a TokenInfo that draws or hides it (its index is its token).
 */
public class MapItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<? extends MapItem> items;

    public MapItemAdapter(Context context, List<? extends MapItem> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setItems(List<? extends MapItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public MapItem getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.adapter_map_item, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, items.get(position), position, this::notifyDataSetChanged);
    }

    /** Shows one item in its row; a tap toggles it, tells the map and refreshes the list. */
    static void bind(View row, MapItem item, int position, Runnable refresh) {
        TextView symbol = row.findViewById(R.id.tvSymbol);
        symbol.setText(String.valueOf(item.getSymbol()));
        symbol.setTextColor(item.getColor());
        ((TextView) row.findViewById(R.id.tvName)).setText(item.getName());
        CheckBox check = row.findViewById(R.id.cbSelected);
        check.setChecked(item.isSelected());
        row.setOnClickListener(v -> {
            item.setSelected(!item.isSelected());
            if (item instanceof MapPath) {
                EventBus.getDefault().post(new TokenInfo((MapPath) item, "" + position, true));
            } else {
                EventBus.getDefault().post(new CategoriesChangedEvent());
            }
            refresh.run();
        });
    }
}
