/*
 * Pairs a display name with a child key and lazily resolves a brand logo drawable from that key.
 */
package com.zenlatia.model;

import com.zenlatia.MainApp;
import com.touchcamp.R;

public class TreeItem {
    private String name;
    private String child;
    /**
     * Cached drawable resource id, where 0 means either not resolved yet or no logo.
     */
    private int logo;

    public TreeItem(String name, String child) {
        this.name = name;
        this.child = child;
    }

    public int getBrandLogo() {
        // Zero stands for both "not computed" and "no logo", so items without a logo repeat the
        // lookup on every call.
        if (logo == 0) {
            // Brand logos only exist for the "mmv" app; the result is cached in logo
            if (MainApp.getInstance().getResources().getString(R.string.app_code).equals("mmv")) {
                // A null child would throw NullPointerException in this string switch.
                switch (child) {
                    case "residence4":
                        logo = R.drawable.logo_residence4;
                        break;
                    case "hotel4":
                        logo = R.drawable.logo_hotel4;
                        break;
                    case "hotel3":
                        logo = R.drawable.logo_hotel3;
                        break;
                    default:
                        logo = 0;
                        break;
                }
            }
        }
        return logo;
    }

    public String getChild() {
        return child;
    }

    public String getName() {
        return name;
    }
}
