package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonUtils2;

/**
 * One firmware image, with an optional component version and an optional id; it is parceled as a
 * JSON string.
 */
public final class TRFirmwareImage implements Parcelable
{
    public static final Creator<TRFirmwareImage> CREATOR = new Creator<TRFirmwareImage>()
    {
        @Override
        public TRFirmwareImage createFromParcel(Parcel in) { return new TRFirmwareImage(in); }
        @Override
        public TRFirmwareImage[] newArray(int size) { return new TRFirmwareImage[size]; }
    };
    
    /**
     * Constant names are the JSON keys read and written below.
     */
    public static enum ImageKey
    {
        componentVersion,
        firmwareImageId;
    }; // enum ImageKey
    
    public TRComponentVersion componentVersion;
    /**
     * Boxed, so an image without an id holds null instead of a number.
     */
    public Long firmwareImageId;
    
    /**
     * Static method for parsing a JSON image object for a given node.
     * @param parent Parent JSON node to pull data from.
     * @param key    Named child node containing the JSON data for the image data.
     * @return The new image object.
     */
    public static TRFirmwareImage fromJson(JSONObject parent, Object key)
    {
        // Returns null when the parent has no object under key; for enum keys, toString gives the
        // constant name.
        JSONObject json = JsonUtils2.getObject(JSONObject.class, parent, key.toString());
        
        TRFirmwareImage result = null;
        if (json != null)
        {
            result = new TRFirmwareImage();
            result.loadFromJson(json);
        }
        
        return result;
    } // fromJson()
    
    /** Loads this image from the JSON description of it. */
    public void loadFromJson(JSONObject json)
    {
        this.componentVersion = TRComponentVersion.fromJson(json, ImageKey.componentVersion);
        // -1 marks a missing id, so a stored id of exactly -1 also reads back as null.
        this.firmwareImageId = JsonUtils2.getLongOrDefault(json, ImageKey.firmwareImageId.name(), -1L);
        if (this.firmwareImageId == -1L)
            this.firmwareImageId = null;
    } // loadFromJson()
    
    /** @return The JSON description for this image. */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        
        if (this.componentVersion != null)
            JsonUtils2.putValue(json, ImageKey.componentVersion, this.componentVersion.toJson());
        JsonUtils2.putValue(json, ImageKey.firmwareImageId, this.firmwareImageId);
        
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

    public TRFirmwareImage() { }

    /**
     * Unparseable data leaves both fields null.
     */
    public TRFirmwareImage(Parcel in)
    {
        final String firmwareImageData = in.readString();

        final JSONObject json = JsonUtils2.parseJsonObject(firmwareImageData);
        if (json != null)
            loadFromJson(json);
    } // TRFirmwareImage()
    
} // class TRFirmwareImage
