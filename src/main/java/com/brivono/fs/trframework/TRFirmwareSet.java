package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonUtils2;

/**
 * A named firmware set holding up to three images, any of which may be null when the set does not
 * include that component.
 */
public final class TRFirmwareSet implements Parcelable
{
    public static final Parcelable.Creator<TRFirmwareSet> CREATOR = new Parcelable.Creator<TRFirmwareSet>()
    {
        @Override
        public TRFirmwareSet createFromParcel(Parcel in) { return new TRFirmwareSet(in); }
        @Override
        public TRFirmwareSet[] newArray(int size) { return new TRFirmwareSet[size]; }
    };
    
    /** Supported configuration keys for a firmware set. */
    public static enum SetKey
    {
        /** Name of this firmware set. */
        name,
        /** Version of the firmware set. */
        version,
        /** Image for the main controller data if present. */
        mainControllerImage,
        /** Image for the SOC bluetooth data if present. */
        socBluetoothImage,
        /** Image for the SOC application data if present. */
        socApplicationImage;
    }; // enum SetKey
    
    /** Name of this firmware set. */
    public String name;
    /** Optional version string for this firmware set. */
    public String version;
    /** The firmware image for the main controller data if present. */
    public TRFirmwareImage mainControllerImage;
    /** The firmware image for the SOC bluetooth data if present. */
    public TRFirmwareImage socBluetoothImage;
    /** The firmware image for the SOC application data if present. */
    public TRFirmwareImage socApplicationImage;
    
    /**
     * Static method for parsing a JSON firmware set for a given node.
     * @param parent Parent JSON node to pull data from.
     * @param key    Named child node containing the JSON data for the firmware set.
     * @return The new firmware set.
     */
    public static TRFirmwareSet fromJson(JSONObject parent, Object key)
    {
        // Returns null when the child object is absent, so callers must check before use.
        JSONObject json = JsonUtils2.getObject(JSONObject.class, parent, key.toString());
        
        TRFirmwareSet result = null;
        if (json != null)
        {
            result = new TRFirmwareSet();
            result.loadFromJson(json);
        }
        
        return result;
    } // fromJson()
    
    /** Loads this firmware set from the JSON description of it. */
    public void loadFromJson(JSONObject json)
    {
        // Name and version are read as plain strings; version may be absent.
        this.name = JsonUtils2.getString(json, SetKey.name.name());
        this.version = JsonUtils2.getString(json, SetKey.version.name());
        // Each image is looked up under its own key and is null when that key is missing.
        this.mainControllerImage = TRFirmwareImage.fromJson(json, SetKey.mainControllerImage);
        this.socBluetoothImage = TRFirmwareImage.fromJson(json, SetKey.socBluetoothImage);
        this.socApplicationImage = TRFirmwareImage.fromJson(json, SetKey.socApplicationImage);
    } // loadFromJson()
    
    /** @return The JSON description for this firmware set. */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        
        // Name and version are written without a null check, unlike the images below.
        JsonUtils2.putValue(json, SetKey.name, this.name);
        JsonUtils2.putValue(json, SetKey.version, this.version);
        // A null image leaves its key out, so fromJson on the reading side gives null again and
        // the set round-trips.
        if (this.mainControllerImage != null)
            JsonUtils2.putValue(json, SetKey.mainControllerImage, this.mainControllerImage.toJson());
        if (this.socBluetoothImage != null)
            JsonUtils2.putValue(json, SetKey.socBluetoothImage, this.socBluetoothImage.toJson());
        if (this.socApplicationImage != null)
            JsonUtils2.putValue(json, SetKey.socApplicationImage, this.socApplicationImage.toJson());
        
        return json;
    } // toJson()
    
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        JSONObject json = toJson();
        out.writeString(json.toString());
    } // writeToParcel()

    /**
     * Leaves every field null; fromJson fills it through loadFromJson.
     */
    public TRFirmwareSet() { }

    public TRFirmwareSet(Parcel in)
    {
        final String firmwareSetData = in.readString();
        
        // Unparseable data leaves every field null.
        final JSONObject firmwareSetJson = JsonUtils2.parseJsonObject(firmwareSetData);
        if (firmwareSetJson != null)
            loadFromJson(firmwareSetJson);
    } // TRFirmwareSet()
    
} // class TRFirmwareSet
