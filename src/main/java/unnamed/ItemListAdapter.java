package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.touchcamp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's categories or paths in a list (MapFragment): symbol in the item's colour, name and a
 * check box. A tap switches the item on or off.
 */
public class ItemListAdapter extends BaseAdapter {
    private final Context context;
    private List<? extends MapItem> items;

    public ItemListAdapter(Context context, List<? extends MapItem> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setItems(List<? extends MapItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MapItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_map_item, parent, false);
        }
        MapItemAdapter.bind(convertView, getItem(position), position, this::notifyDataSetChanged);
        return convertView;
    }
}
