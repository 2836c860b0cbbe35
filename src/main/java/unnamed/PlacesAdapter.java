package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.touchcamp.R;

import java.util.List;

/**
 * Place predictions of the booking search field: each entry is {description, place id}. A row
 * shows the description with the place id as its tag. The filter keeps every prediction, since
 * the list is already the server's answer to the typed text.
 */
public class PlacesAdapter extends BaseAdapter implements Filterable {
    private final List<String[]> places;

    public PlacesAdapter(List<String[]> places) {
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position)[0];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_amenity, parent, false);
        }
        TextView text = convertView.findViewById(R.id.tvContent);
        text.setText(places.get(position)[0]);
        text.setTag(places.get(position)[1]);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = places;
                results.count = places.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
