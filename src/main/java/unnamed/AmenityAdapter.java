package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlatia.MainApp;
import com.touchcamp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmenityAdapter extends ArrayAdapter<String> {

    /**
     * One flag per item position; its length is set from the list given to the constructor or to
     * resetItems.
     */
    public boolean[] checked;

    /** Prefix of the string resource names looked up for each item. */
    public String prefix;

    /**
     * The Constructor.
     *
     * @param context the context
     * @param amenities the amenities
     * @param amenitiesType the prefix
     */
    public AmenityAdapter(Context context, ArrayList<String> amenities, String amenitiesType) {
        super(context, 0, amenities);
        this.checked = new boolean[amenities.size()];
        Arrays.fill(this.checked, false);
        this.prefix = amenitiesType;
    }

    /**
     * Gets the checked items.
     *
     * @return the checked items
     */
    public String[] getCheckedItems() {
        List<String> result = new ArrayList<>();

        for (int i = 0; i < this.checked.length; ++i) {
            if (this.checked[i]) {
                result.add(this.getItem(i));
            }
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Sets the checked.
     *
     * @param isChecked the is checked
     * @param position the position
     */
    public void setChecked(boolean isChecked, int position) {
        this.checked[position] = isChecked;
    }

    /**
     * Sets the checked items.
     *
     * @param checkedItems the new checked items
     */
    public void setCheckedItems(String[] checkedItems) {
        // Clears all marks first, so items absent from checkedItems end up unchecked. Entries must
        // be non-null because matching calls equals on them; duplicates are harmless.
        Arrays.fill(this.checked, false);

        for (int i = 0; i < this.getCount(); ++i) {
            String item = this.getItem(i);

            for (int j = 0; j < checkedItems.length; ++j) {
                if (checkedItems[j].equals(item)) {
                    this.checked[i] = true;
                }
            }
        }
    }

    /**
     * Reset items.
     *
     * @param newItems the new items
     */
    public void resetItems(ArrayList<String> newItems) {
        // Only the flags are resized and cleared; the adapter's items are not replaced here.
        this.checked = new boolean[newItems.size()];
        Arrays.fill(this.checked, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_amenity, parent, false);
        }

        String packageName = getContext().getPackageName();
        // Looks up a string resource named prefix followed by the item; getIdentifier returns 0
        // when none exists.
        final int labelResId = getContext().getResources().getIdentifier(this.prefix + item, "string", packageName);

        // An id of 0 throws NotFoundException, and the raw item text is shown instead.
        try {
            String label = MainApp.getInstance().getString(labelResId);
            TextView labelView = convertView.findViewById(R.id.tvContent);
            labelView.setText(label);
        } catch (Resources.NotFoundException resNFExc) {
            TextView labelView = convertView.findViewById(R.id.tvContent);
            labelView.setText(item);
        }

        // The flags array can be shorter than the item list, so positions past its end keep their
        // current state.
        if (this.checked.length > position) {
            convertView.setActivated(this.checked[position]);
        }

        return convertView;
    }
}
