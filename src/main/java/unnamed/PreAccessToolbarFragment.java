/*
 * Builds a toolbar for pre-access screens: an avatar image that opens a popup menu, and two labels
 * in a bold font loaded from the app's assets. The avatar is hidden when the current user has no
 * name. Otherwise it is shown and, unless its URL contains people-icon.png, Glide loads it cropped
 * to a circle. The popup's first three items get new titles each time it opens, and a menu click
 * either clears the user or restarts at WelcomeSliderActivity.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.zenlatia.ui.WelcomeSliderActivity;
import com.touchcamp.R;

public class PreAccessToolbarFragment extends InflatingFragment {

    /**
     * Returns true for every click, marking it as handled, even for items that neither branch
     * matches.
     */
    private boolean onPopupItemClick(MenuItem item){
        int id = item.getItemId();
        if(id == R.id.clear_user){
            User user = MainApp.getUser();
            user.clearUser(getActivity());
        }

        if(id == R.id.it_help){
            if (getActivity() != null){
                Intent intent = new Intent(getContext(), WelcomeSliderActivity.class);
                getActivity().startActivity(intent);
                // Finishing the current activity means back does not return to it once the slider
                // is open.
                getActivity().finish();
            }
        }

        return true;
    }

    private void showAvatarPopup(View rootView, View view){
        PopupMenu popup = new PopupMenu(getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());

        // Items are fetched by index 0 to 2, so menu_popup must have at least three items in the
        // order name, settings, logout.
        MenuItem itemName = popup.getMenu().getItem(0);
        if(MainApp.getUser().getName() != null){
            itemName.setVisible(true);
            SpannableString s = new SpannableString(MainApp.getUser().getName());
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            itemName.setTitle(s);
            // Disabled so the name reads as a label and cannot be clicked.
            itemName.setEnabled(false);
        }else{
            itemName.setVisible(false);
        }

        MenuItem itemHelp = popup.getMenu().getItem(1);
        SpannableString o = new SpannableString(getString(R.string.label_settings_showcarrousel));
        o.setSpan(new ForegroundColorSpan(rootView.getContext().getResources().getColor(R.color.base_gray_color)), 0, o.length(), 0);
        itemHelp.setTitle(o);


        MenuItem item = popup.getMenu().getItem(2);
        SpannableString s = new SpannableString(getString(R.string.label_logout));
        s.setSpan(new ForegroundColorSpan(rootView.getContext().getResources().getColor(R.color.base_gray_color)), 0, s.length(), 0);
        item.setTitle(s);

        popup.setOnMenuItemClickListener(item1 -> onPopupItemClick(item1));

        popup.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflate(inflater, container, R.layout.fragment_preaccess_screen_toolbar);
        ImageView avatarIcon = rootView.findViewById(R.id.avatarIcon);
        // rootView is captured so the popup can resolve its colour resources from that context.
        avatarIcon.setOnClickListener(view -> showAvatarPopup(rootView, view));

        if (MainApp.getUser().getName() == null){
            avatarIcon.setVisibility(View.GONE);
        }else{
            avatarIcon.setVisibility(View.VISIBLE);
            // A URL containing people-icon.png is not loaded, leaving avatarIcon with the image
            // the layout gives it.
            if (!MainApp.getUser().getAvatar().contains("people-icon.png")){
                Glide.with(rootView.getContext()).load(MainApp.getUser().getAvatar())
                    .circleCrop().into(avatarIcon);
            }
        }

        TextView seminarLabel = rootView.findViewById(R.id.seminarLabel);
        TextView hotelLabel = rootView.findViewById(R.id.hotelLabel);
        // The font file name comes from a string resource, so "fonts/" plus that value must name
        // an existing asset, or createFromAsset throws.
        Typeface boldTypeface = Typeface.createFromAsset(rootView.getContext().getAssets(),
                "fonts/"+getString(R.string.bold_font));
        seminarLabel.setTypeface(boldTypeface);
        hotelLabel.setTypeface(boldTypeface);

        return rootView;
    }

}
