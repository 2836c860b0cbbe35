package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenlatia.AppUtils;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown when the network is lost. Retry reloads the user's sites once the device is online again.
 */
public class OfflineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offline, container, false);
        rootView.findViewById(R.id.btnRetry).setOnClickListener(this::onRetryClick);
        return rootView;
    }

    private void onRetryClick(View view) {
        if (AppUtils.isNetworkConnected()) {
            EventBus.getDefault().post(new ReloadSitesEvent());
        }
    }
}
