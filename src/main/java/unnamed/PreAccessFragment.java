/*
 * Builds the pre-access home screen. It sets the welcome text from the user's name, then inflates
 * one button per access feature that has a key and is active and visible. A tap posts an
 * ActionEvent on the default EventBus with the feature key and its extras.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlatia.MainApp;
import com.zenlatia.layout.AccessFeatureItem;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Home screen shown before any access: a welcome line and one button per active access feature
 * of the user; a button posts the feature's ActionEvent.
 */
public class PreAccessFragment extends InflatingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflate(inflater, container, R.layout.fragment_preaccess_screen);
        TextView welcome = rootView.findViewById(R.id.tvWelcome);
        // With no name, the welcome view keeps whatever text the layout gives it.
        if (MainApp.getUser().getName() != null) {
            welcome.setText(MainApp.getUser().getName());
        }
        LinearLayout buttons = rootView.findViewById(R.id.llAccessFeatures);
        for (Map.Entry<String, AccessFeatureItem> entry : MainApp.getUser().accessFeatures.entrySet()) {
            // Features with a null key, or that are inactive or hidden, get no button.
            if (entry.getKey() == null || !entry.getValue().isActive() || !entry.getValue().isVisible()) {
                continue;
            }
            String action = entry.getKey();
            // A key that has no entry in MainActivity.fragmentTitles is shown as its raw key.
            String title = MainActivity.fragmentTitles.get(action);
            // Inflating without attaching still applies the container's layout params, and addView
            // below attaches the button.
            Button button = (Button) inflater.inflate(R.layout.preaccess_button, buttons, false);
            button.setText(title != null ? title : action);
            // The extras are read when the button is clicked, not when it is built.
            button.setOnClickListener(v -> EventBus.getDefault().post(new ActionEvent(action, entry.getValue().getExtras())));
            buttons.addView(button);
        }
        return rootView;
    }
}
