/*
 * Gson target holding a list of tour operator names plus test portal and booking URL strings.
 */
package com.zenlatia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BOConstants {
    @SerializedName("tourOperator")
    public ArrayList<String> tourOperator;

    @SerializedName("testPortalUrl")
    public String testPortalUrl;

    @SerializedName("bookingUrl")
    public String bookingUrl;
}
