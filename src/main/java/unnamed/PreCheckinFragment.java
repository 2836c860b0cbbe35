/*
 * Inflates the online check-in prescreen and binds its two LinearLayout buttons. Whatever
 * subscribes on the default EventBus decides where "searchText" and "onlineCheckin" lead.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenlatia.layout.IconButtonView;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Both buttons only hand an ActionEvent, named by a string, to EventBus.getDefault().post. This fragment performs no
 * navigation itself.
 */
public class PreCheckinFragment extends Fragment {

    /**
     * Adds nothing to Fragment.onCreate; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_online_checkin_prescreen, container, false);
        LinearLayout btnSearchText = rootView.findViewById(R.id.btnSearchText);
        LinearLayout btnCheckin = rootView.findViewById(R.id.btnOnlineCheckin);

        btnSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Event names are plain strings, so a misspelling here is not caught at compile
                // time and simply reaches no matching handler.
                ActionEvent event = new ActionEvent("searchText");
                EventBus.getDefault().post(event);
            }
        });

        btnCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionEvent event = new ActionEvent("onlineCheckin");
                EventBus.getDefault().post(event);
            }
        });

        return rootView;
    }
}
