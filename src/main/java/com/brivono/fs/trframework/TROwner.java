package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils2;
import unnamed.OwnerData;
import unnamed.OwnerPhoto;
import unnamed.TextUtil;

/**
 * An owner record built either from stored OwnerData or from a parcel, which carries it as a JSON
 * string.
 */
public final class TROwner implements Parcelable
{
    public static final Parcelable.Creator<TROwner> CREATOR = new Parcelable.Creator<TROwner>()
    {
        @Override
        public TROwner createFromParcel(Parcel in) { return new TROwner(in); }
        @Override
        public TROwner[] newArray(int size) { return new TROwner[size]; }
    };
    
    /**
     * Constant names are the JSON keys, including the capitalized IsInventoryOwner and
     * MeteringRequired, so those keys are written with that capitalization.
     */
    public static enum OwnerKey
    {
        id,
        name,
        systemCode,
        address,
        webUrl,
        email,
        phone,
        IsInventoryOwner,
        MeteringRequired,
        logoPath,
        images;
    }; // enum OwnerKey
    
    /** Internal identifier of the owner. */
    public long id;
    /** Name of the owner. */
    public String name;
    /** System code of the owner. */
    public String systemCode;
    /** Address of the owner. */
    public String address;
    /** Web URL of the owner. */
    public String webUrl;
    /** Email address of the owner. */
    public String email;
    /** Phone number of the owner. */
    public String phone;
    /** If this is an inventory owner. */
    public Boolean IsInventoryOwner;
    /** If metering is required for this owner. */
    public Boolean MeteringRequired;
    /** Path of the logo image if present. */
    public String logoPath;
    /** Map of image names to image paths for other keyed images. */
    public final HashMap<String, String> images = new HashMap<String, String>();

    /** @return The JSON description for this owner. */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        
        // Id is a primitive, so it is always written; 0 is indistinguishable from an unset id.
        JsonUtils2.putValue(json, OwnerKey.id, this.id);
        JsonUtils2.putValue(json, OwnerKey.name, this.name);
        JsonUtils2.putValue(json, OwnerKey.systemCode, this.systemCode);
        JsonUtils2.putValue(json, OwnerKey.address, this.address);
        JsonUtils2.putValue(json, OwnerKey.webUrl, this.webUrl);
        JsonUtils2.putValue(json, OwnerKey.email, this.email);
        JsonUtils2.putValue(json, OwnerKey.phone, this.phone);
        // These are boxed and may be null, which means the value is unknown rather than false.
        JsonUtils2.putValue(json, OwnerKey.IsInventoryOwner, this.IsInventoryOwner);
        JsonUtils2.putValue(json, OwnerKey.MeteringRequired, this.MeteringRequired);
        JsonUtils2.putValue(json, OwnerKey.logoPath, this.logoPath);
        // Images are written as an array of key and val objects; entry order follows HashMap
        // iteration and is not stable between runs.
        JSONArray images = new JSONArray();
        for (Map.Entry<String, String> entry : this.images.entrySet())
        {
            JSONObject image = new JSONObject();
            JsonUtils2.putValue(image, "key", entry.getKey());
            JsonUtils2.putValue(image, "val", entry.getValue());
            images.put(image);
        } // for (...)
        JsonUtils2.putValue(json, OwnerKey.images, images);
        
        return json;
    } // toJson()
    
    /** Loads this owner from the JSON description of it. */
    public void loadFromJson(JSONObject json)
    {
        // Every field is reassigned, so no value survives from before the load.
        this.id = JsonUtils2.getLong(json, OwnerKey.id.name());
        this.name = JsonUtils2.getString(json, OwnerKey.name.name());
        this.systemCode = JsonUtils2.getString(json, OwnerKey.systemCode.name());
        this.address = JsonUtils2.getString(json, OwnerKey.address.name());
        this.webUrl = JsonUtils2.getString(json, OwnerKey.webUrl.name());
        this.email = JsonUtils2.getString(json, OwnerKey.email.name());
        this.phone = JsonUtils2.getString(json, OwnerKey.phone.name());
        this.IsInventoryOwner = JsonUtils2.getBoolean(json, OwnerKey.IsInventoryOwner.name());
        this.MeteringRequired = JsonUtils2.getBoolean(json, OwnerKey.MeteringRequired.name());
        this.logoPath = JsonUtils2.getString(json, OwnerKey.logoPath.name());
        
        final ArrayList<JSONObject> images = JsonUtils2.toJsonObjectList(JsonUtils2.getJsonArray(json, OwnerKey.images.name()));
        
        // Cleared first so that the map holds only the entries found in this JSON.
        this.images.clear();
        if (images != null)
        {
            for (final JSONObject image : images)
            {
                final String key = JsonUtils2.getString(image, "key");
                final String val = JsonUtils2.getString(image, "val");
                // Entries missing either key or val are dropped; when a key repeats, the later
                // entry replaces the earlier one.
                if ((key != null) &&  (val != null))
                    this.images.put(key, val);
            } // for (...)
        } // if (images != null)
    } // loadFromJson()
    
    /** @return Spit out owner details. */
    @Override
    public String toString()
    {
        // Any formatting failure falls back to Object.toString; logoPath and images are not
        // included in the output.
        try
        {
            return String.format(
                Locale.US,
                "Id: %d, Name: %s, SystemCode: %s, Address: %s, WebUrl: %s, Email: %s, Phone: %s, IsInventoryOwner: %s, Meteringrequired: %s",
                id,
                name,
                systemCode,
                address,
                webUrl,
                email,
                phone,
                IsInventoryOwner,
                MeteringRequired);
        } // try
        catch (Exception e) { return super.toString(); }
    } // toString()

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        JSONObject json = toJson();
        out.writeString(json.toString());
    } // writeToParcel()

    /** Builds an owner from its stored owner data. */
    public TROwner(OwnerData ownerData)
    {
        // ownerData is dereferenced directly, so it must not be null.
        this.id = ownerData.getOwnerId();
        this.name = ownerData.getName();
        this.systemCode = ownerData.getSystemCode();
        this.address = ownerData.getAddress();
        this.webUrl = ownerData.getWebUrl();
        this.email = ownerData.getEmail();
        this.phone = ownerData.getPhone();
        this.IsInventoryOwner = ownerData.getInventoryOwner();
        this.MeteringRequired = ownerData.getMeteringRequired();
        this.logoPath = TextUtil.normalize(ownerData.getLogoFileName());
        
        // Build the image list.
        this.images.clear();
        // A null image list leaves the map empty.
        final ArrayList<OwnerPhoto> ownerImages = ownerData.images;
        if (ownerImages != null)
        {
            for (final OwnerPhoto image : ownerImages)
            {
                final String imageFilename = TextUtil.normalize(image.imageName());
                // Images whose normalized file name is null are skipped; images sharing a name
                // keep only the last file name.
                if (imageFilename != null)
                    this.images.put(image.name, imageFilename);
            } // for (...)
        } // if (ownerImages != null)
    } // TROwner()
    
    /**
     * Unparseable data leaves id 0, the other fields null and the image map empty.
     */
    public TROwner(Parcel in)
    {
        final String ownerData = in.readString();

        final JSONObject json = JsonUtils2.parseJsonObject(ownerData);
        if (json != null)
            loadFromJson(json);
    } // TROwner()
    
    /**
     * Gets the internal identifier of this owner.
     * @return Internal identifier for this owner.
     */
    public long getId() { return this.id; }
    
} // class TROwner
