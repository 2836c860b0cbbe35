/*
 * Browses a JSON tree with a stack of levels whose top is the level on screen. Tapping a name
 * whose value is an object pushes that object and lists its names. Tapping any other name sends
 * that name's value as "child" to the tree search, and the sites that come back replace the list.
 * Back presses reach the fragment through MainActivity.backStackFunction and pop levels until only
 * the root is left.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zenlatia.MainApp;
import com.zenlatia.model.ListResponse;
import com.zenlatia.model.TreeItem;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.zenlatia.ui.MainActivity;
import com.zenlatia.ui.SearchFragment;
import com.touchcamp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Browses the search tree passed as "tree" (JSON: a name maps to a sub-tree or to a child code).
 * A child code is sent to the tree search (POST /v3/sites/search/tree); the sites it returns are
 * listed and a tap visits one. Back climbs the tree before leaving.
 */
public class SearchTreeFragment extends Fragment {

    /**
     * The root sits at the bottom of this stack. The top level is the one on screen, or the level
     * whose leaf produced the site list on screen.
     */
    private final ArrayDeque<JSONObject> levels = new ArrayDeque<>();
    private ListView listView;
    private View progressView;
    private TextView noResultsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tree, container, false);
        listView = view.findViewById(R.id.lvTree);
        progressView = view.findViewById(R.id.pbTree);
        noResultsView = view.findViewById(R.id.tvNoResults);
        // The stack is cleared because onCreateView can run again on the same fragment, and each
        // view must start from the root.
        levels.clear();
        try {
            // Missing arguments or a missing "tree" key give "{}". Malformed JSON is caught below
            // and also gives an empty root, which shows the no-results view.
            levels.push(new JSONObject(getArguments() != null ? getArguments().getString("tree", "{}") : "{}"));
        } catch (JSONException e) {
            levels.push(new JSONObject());
        }
        showLevel(levels.peek());
        // This registers the back handler in a static field, which handleBackPress clears once
        // back leaves the fragment.
        MainActivity.backStackFunction = this::handleBackPress;
        return view;
    }

    /**
     * Returns FALSE after climbing a level and TRUE at the root after unhooking itself. For
     * example, with root → sub → results the stack holds root, sub and a copy of sub. The first
     * back shows sub's names, the second shows root, and the third returns TRUE.
     */
    private Boolean handleBackPress() {
        if (levels.size() > 1) {
            levels.pop();
            showLevel(levels.peek());
            return Boolean.FALSE;
        }
        MainActivity.backStackFunction = null;
        return Boolean.TRUE;
    }

    private void showLevel(JSONObject level) {
        List<TreeItem> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // items and names are filled in the same order, so a row's position indexes both lists.
        for (Iterator<String> it = level.keys(); it.hasNext(); ) {
            String name = it.next();
            // For a sub-tree, optString gives its JSON text. That child is never used, because the
            // click checks for a sub-tree first.
            items.add(new TreeItem(name, level.optString(name)));
            names.add(name);
        }
        noResultsView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.adapter_amenity, R.id.tvContent, names));
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // The name is looked up again so that an object value descends into it and any other
            // value is treated as a leaf code.
            JSONObject subTree = level.optJSONObject(items.get(position).getName());
            if (subTree != null) {
                levels.push(subTree);
                showLevel(subTree);
            } else {
                searchChild(items.get(position).getChild());
            }
        });
    }

    private void searchChild(String child) {
        // The progress view stays visible until showSites hides it.
        progressView.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("auth", User.getAuth());
            params.put("child", child);
        } catch (JSONException e) {
            // If put fails, the request still goes out with whatever params were set.
            ErrorLogger.logException(e);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        MainApp.luApi.searchTree(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                List<UserSite> sites = new ArrayList<>();
                try {
                    // An unsuccessful response, an empty body, a parse error or a null itemsList
                    // all end as an empty list, which shows the no-results view.
                    if (response.isSuccessful() && response.body() != null) {
                        ListResponse list = new Gson().fromJson(response.body().string(), ListResponse.class);
                        if (list != null && list.itemsList != null) {
                            sites = SearchFragment.toSearchItems(list);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                showSites(sites);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is shown the same way as an empty result.
                showSites(new ArrayList<>());
            }
        });
    }

    private void showSites(List<UserSite> sites) {
        // When the fragment is detached, nothing is shown and the progress view is left as it is.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // The current level is pushed again so that back pops this copy and redraws the tree
            // level above the results.
            levels.push(levels.peek());
            progressView.setVisibility(View.GONE);
            noResultsView.setVisibility(sites.isEmpty() ? View.VISIBLE : View.GONE);
            SiteListAdapter2 adapter = new SiteListAdapter2(getContext(), sites);
            listView.setAdapter(adapter);
            // The key is trimmed before startVisit, and the visit is started with the fixed mode
            // "current".
            listView.setOnItemClickListener((parent, row, position, id) ->
                    MainApp.getUser().startVisit(sites.get(position).getKey().trim(), "current"));
        });
    }
}
