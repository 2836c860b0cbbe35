/*
 * Lists UserSite rows in an AdapterView. getView inflates one of two layouts, chosen by a string
 * resource, and caches the name view, portal button and phone icon in a ViewHolder stored as the
 * view's tag. Each bind stores the site on the portal button and the phone number on the phone
 * icon. The static click handlers read those tags back to open the portal screen, start a visit,
 * or dial the number.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.fonticon.LuFontIcon;
import com.zenlatia.model.UserSite;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import java.util.List;

/**
 * List adapter for user sites.
 */
public class SiteListAdapter2 extends BaseAdapter {
    /**
     * Must be non-null: getCount, getItem and getView dereference it directly.
     */
    public List<UserSite> sites;
    /**
     * These flags are read only when a row is inflated. Changing them affects rows created
     * afterwards, not recycled ones.
     */
    public boolean bookButtonVisible = false;
    public boolean enterPortalVisible = true;


    public SiteListAdapter2(Context context, List<UserSite> sites) {
        this.sites = sites;
    }
    public void setSites(List<UserSite> sites) {
        this.sites = sites;
        // Replacing the list only refreshes the view after notifyDataSetChanged.
        notifyDataSetChanged();
    }
    public void setBookButtonVisible(boolean visible) {
        this.bookButtonVisible = visible;
    }

    public void setEnterPortalVisible(boolean visible) {
        this.enterPortalVisible = visible;
    }

    @Override
    public int getCount() {
        return this.sites.size();
    }

    @Override
    public Object getItem(int position) {
        return this.sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            // The resource string must equal "true" exactly to select adapter_site_big; any other
            // value selects adapter_search_site.
            int layoutId = (MainApp.getInstance().getString(R.string.show_short_list).equals("true"))?R.layout.adapter_site_big:R.layout.adapter_search_site;
            // Inflates with the current activity's inflater and no parent, so the row's layout
            // params are not taken from parent.
            convertView = LayoutInflater.from(MainActivity.currentActivity).inflate(layoutId, null);

            holder = new ViewHolder();

            // Create site name label
            holder.nameView = convertView.findViewById(R.id.tvName);

            TextView addressView = convertView.findViewById(R.id.tvAddress);
            ImageView ivBG = convertView.findViewById(R.id.ivBg);
            ImageView ivBrand = convertView.findViewById(R.id.ivBrand);


            TextView bstartPrice = convertView.findViewById(R.id.bookingStartPrice);

            holder.phoneIcon = convertView.findViewById(R.id.lfiPhone);

            View btnBook = convertView.findViewById(R.id.btnBook);
            View btnEnterPortal = convertView.findViewById(R.id.btnEnterPortal);
            // Either button may be absent from the chosen layout, hence the null checks.
            if(btnBook != null) {
                btnBook.setVisibility(bookButtonVisible?View.VISIBLE:View.GONE);
            }
            if(btnEnterPortal != null) {
                btnEnterPortal.setVisibility(enterPortalVisible?View.VISIBLE:View.GONE);
            }
            // The holder keeps the portal button only when it is shown. Otherwise
            // enterPortalButton stays null and the bind step skips tagging it.
            if(btnEnterPortal != null && enterPortalVisible) {
                holder.enterPortalButton = btnEnterPortal;
                btnEnterPortal.setVisibility(View.VISIBLE);
                btnEnterPortal.setOnClickListener(v-> {
                    onEnterPortalClick(v);
                });
            }

            if(holder.phoneIcon != null) {
                holder.phoneIcon.setOnClickListener(v-> {
                    onPhoneClick(v);
                });
            }
            // The holder is attached as the tag, so recycled rows skip inflation and the listener
            // setup above.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserSite site = this.sites.get(position);
        holder.nameView.setText(site.getName());
        // The address view is not cached in the holder, so it is looked up again on every bind.
        TextView addressView = convertView.findViewById(R.id.tvAddress);
        if(addressView != null) {
            addressView.setText(site.getAddress());
        }
        if(holder.enterPortalButton != null) {
            // The site placed here is what onEnterPortalClick reads back from the clicked view.
            holder.enterPortalButton.setTag(site);
        }
        if(holder.phoneIcon != null) {
            // The phone string placed here is what onPhoneClick reads back.
            holder.phoneIcon.setTag(site.getPhone());
        }

        return convertView;
    }

    public class ViewHolder
    {
        public TextView nameView;
        public View enterPortalButton;
        public LuFontIcon phoneIcon;
    }


    /**
     * Does nothing when the view has no tag. The tag must be a UserSite, or the cast fails.
     */
    public static void onEnterPortalClick(View v) {
        UserSite site = (UserSite) v.getTag();
        if(site != null) {
            // Only the app codes "guestandhouse" and "seh" open EnterPortalFragment. Every other
            // app code starts a visit directly.
            if(MainApp.getInstance().getString(R.string.app_code).equals("guestandhouse") || MainApp.getInstance().getString(R.string.app_code).equals("seh")) {
                EnterPortalFragment fragmentEntePortal = new EnterPortalFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("userSite", site);
                fragmentEntePortal.setArguments(bundle);
                // On tablets the fragment is shown as a non-cancelable dialog. Otherwise it
                // replaces fragment_main with slide animations and is added to the back stack
                // under "enterPortal".
                if (AppUtils.isTablet()) {
                    fragmentEntePortal.setCancelable(false);
                    fragmentEntePortal.show(MainActivity.currentFragmentManager().beginTransaction(), "enterPortal");
                }
                else {
                    MainActivity.currentFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                            .replace(R.id.fragment_main, fragmentEntePortal)
                            .addToBackStack("enterPortal")
                            .commit();
                }
            }
            else {
                // The site key is trimmed before use, so a null key would throw here.
                MainApp.getUser().startVisit(site.getKey().trim(), "current");
            }
        }
    }


    public static void onPhoneClick(View v) {
        String phone = (String) v.getTag();
        // String concatenation turns a null tag into the text "tel:null". ACTION_VIEW on a tel URI
        // opens a dialer rather than placing the call.
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        MainActivity.currentActivity.startActivity(intent);
    }
}
