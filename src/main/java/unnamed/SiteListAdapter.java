/*
 * Shows a list of UserSite objects as RecyclerView rows and keeps the list in the sites field.
 * Each row's layout is chosen from a string resource when the row is created. The holder looks up
 * its subviews once, and the binder fills only the ones the inflated layout has. The book and
 * portal visibility flags are read at bind time. updateSites redraws at once, while setItems waits
 * for a later refresh call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.touchcamp.R;
import com.zenlatia.model.UserSite;

import java.util.List;

/**
 * The sites of a search as rows (adapter_site_big when show_short_list is "true", else
 * adapter_search_site). The name view of each row carries the site key as its tag; a tap on a row
 * is passed to the click listener with the row view.
 */
public class SiteListAdapter extends RecyclerView.Adapter<SiteListAdapter.SiteHolder> {

    private final Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<UserSite> sites;
    private View.OnClickListener clickListener;
    /**
     * Both flags are read in onBindViewHolder, so a change reaches only rows bound afterwards, for
     * example after refresh.
     */
    private boolean bookButtonVisible = false;
    private boolean enterPortalVisible = true;

    public SiteListAdapter(Context context, List<UserSite> sites) {
        this.context = context;
        this.sites = sites;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Shares the single listener slot with setOnClickListener, so whichever of the two is called
     * last is the one used.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /** Replaces the sites and redraws the list. */
    public void updateSites(List<UserSite> sites) {
        this.sites = sites;
        notifyDataSetChanged();
    }

    /** Replaces the sites; refresh redraws the list. */
    public void setItems(List<UserSite> sites) {
        // Does not notify the RecyclerView, so rows keep showing the old list until refresh is
        // called.
        this.sites = sites;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setBookButtonVisible(boolean visible) {
        bookButtonVisible = visible;
    }

    public void setEnterPortalVisible(boolean visible) {
        enterPortalVisible = visible;
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The resource must equal exactly "true" to pick the big layout; any other text, such as
        // "TRUE", gives the search layout.
        int layoutId = context.getString(R.string.show_short_list).equals("true") ? R.layout.adapter_site_big : R.layout.adapter_search_site;
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The lambda reads clickListener at tap time, so a listener set or replaced after rows
        // exist still applies; with none set, taps do nothing.
        view.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(v);
        });
        return new SiteHolder(view);
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        UserSite site = sites.get(position);
        holder.name.setText(site.getName());
        holder.name.setTag(site.getKey());
        // Address, price, phone, background, book and portal may be absent from the chosen layout,
        // so each is null-checked; name is not, so both layouts need tvName.
        if (holder.address != null) holder.address.setText(site.getAddress());
        if (holder.price != null) holder.price.setText(site.getBookingStartPrice());
        if (holder.phone != null) {
            holder.phone.setTag(site.getPhone());
            holder.phone.setOnClickListener(SiteListAdapter2::onPhoneClick);
        }
        // Rows are recycled, so without an image the row's pending load is cancelled and a blank
        // is shown, and the previous site's picture can't land here.
        if (holder.background != null && site.getImage() != null && !site.getImage().isEmpty()) {
            Picasso.with(context).load(site.getImage()).into(holder.background);
        } else if (holder.background != null) {
            Picasso.with(context).cancelRequest(holder.background);
            holder.background.setImageResource(R.drawable.loading_blank);
        }
        if (holder.book != null) holder.book.setVisibility(bookButtonVisible ? View.VISIBLE : View.GONE);
        if (holder.enterPortal != null) {
            holder.enterPortal.setVisibility(enterPortalVisible ? View.VISIBLE : View.GONE);
            // The portal button carries the whole site as its tag, while the phone carries only
            // the number and the name only the key.
            holder.enterPortal.setTag(site);
            holder.enterPortal.setOnClickListener(SiteListAdapter2::onEnterPortalClick);
        }
    }

    @Override
    public int getItemCount() {
        return sites == null ? 0 : sites.size();
    }

    /**
     * findViewById gives null for ids the inflated layout lacks, which is why most of these fields
     * can be null.
     */
    static class SiteHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView price;
        final ImageView background;
        final View phone;
        final View book;
        final View enterPortal;

        SiteHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            address = view.findViewById(R.id.tvAddress);
            price = view.findViewById(R.id.bookingStartPrice);
            background = view.findViewById(R.id.ivBg);
            phone = view.findViewById(R.id.lfiPhone);
            book = view.findViewById(R.id.btnBook);
            enterPortal = view.findViewById(R.id.btnEnterPortal);
        }
    }
}
