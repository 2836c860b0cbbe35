/*
 * Tracks the flashing of one firmware image and converts that progress to and from JSON. It holds
 * the image's current stage, four elapsed-time metrics and a transmit fraction. parseList turns a
 * JSON array into a list of entries, each filled by loadFromJson, and toJson does the reverse. The
 * Parcel path writes and reads that same JSON as one string. State travels as its enum ordinal,
 * and the timers are copied field by field into the existing final ElapsedTimer instances.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils2;

public final class TRFlashImageProgress implements Parcelable
{
    public static final Creator<TRFlashImageProgress> CREATOR = new Creator<TRFlashImageProgress>()
    {
        @Override
        public TRFlashImageProgress createFromParcel(Parcel in) { return new TRFlashImageProgress(in); }
        @Override
        public TRFlashImageProgress[] newArray(int size) { return new TRFlashImageProgress[size]; }
    };
    
    /**
     * Constant names serve as the JSON keys, so renaming one changes the stored format.
     */
    public static enum ProgressKey
    {
        image,
        state,
        transmitTimeMetric,
        rebootTimeMetric,
        verifyTimeMetric,
        totalTimeMetric,
        transmitProgress;
    }; // enum ProgressKey
    
    /**
     * Written to JSON as its ordinal, so the order of these constants is part of the stored
     * format.
     */
    public static enum ProgressState
    {
        Pending,
        Transmit,
        WaitForReboot,
        Verify,
        Complete;
        
        /**
         * Returns null for any ordinal outside 0..4, for example -1 or 5, so callers must allow a
         * null state.
         */
        public static ProgressState fromOrdinal(int ordinal)
        {
            for (final ProgressState value : ProgressState.values())
            {
                if (value.ordinal() == ordinal)
                    return value;
            } // for (...)
            
            return null;
        } // fromOrdinal()
    } // enum ProgressState
    
    public TRFirmwareImage image;
    public ProgressState state;
    /**
     * The timers are never replaced; loadFromJson overwrites their startTime and endTime instead.
     */
    public final ElapsedTimer transmitTimeMetric = new ElapsedTimer();
    public final ElapsedTimer rebootTimeMetric = new ElapsedTimer();
    public final ElapsedTimer verifyTimeMetric = new ElapsedTimer();
    public final ElapsedTimer totalTimeMetric = new ElapsedTimer();
    public float transmitProgress;

    /**
     * Method for parsing an array of image progress objects from a given node.
     * @param parent Parent JSON node to pull data from.
     * @param key    Named child node containing the JSON data for the image progress objects.
     * @return A list of image progress objects.
     */
    public static ArrayList<TRFlashImageProgress> parseList(JSONObject parent, Object key)
    {
        // Always returns a non-null list, which is empty when the key is missing, so callers can
        // addAll it without a null check.
        ArrayList<TRFlashImageProgress> result = new ArrayList<TRFlashImageProgress>();
        
        JSONArray progressArray = JsonUtils2.getJsonArray(parent, key.toString());
        if (progressArray != null)
        {
            final ArrayList<JSONObject> imageProgressList = JsonUtils2.toJsonObjectList(progressArray);
            if (imageProgressList != null)
            {
                for (final JSONObject imageProgressJson : imageProgressList)
                {
                    // Each element gets a fresh instance, so entries never share timers.
                    TRFlashImageProgress imageProgress = new TRFlashImageProgress();
                    imageProgress.loadFromJson(imageProgressJson);
                    result.add(imageProgress);
                } // for (...)
            } // if (imageProgressList != null)
        } // if (progressArray != null)
        
        return result;
    } // parseList()
    
    /** @return The JSON description for this image progress. */
    public JSONObject toJson()
    {
        JSONObject jsonObject = new JSONObject();
        
        if (this.image != null)
            JsonUtils2.putValue(jsonObject, ProgressKey.image, this.image.toJson());
        if (this.state != null)
            JsonUtils2.putValue(jsonObject, ProgressKey.state, this.state.ordinal());
        // The ElapsedTimer instances are passed as they are; loadFromJson reads them back with
        // getObject under the same keys.
        JsonUtils2.putValue(jsonObject, ProgressKey.transmitTimeMetric, this.transmitTimeMetric);
        JsonUtils2.putValue(jsonObject, ProgressKey.rebootTimeMetric, this.rebootTimeMetric);
        JsonUtils2.putValue(jsonObject, ProgressKey.verifyTimeMetric, this.verifyTimeMetric);
        JsonUtils2.putValue(jsonObject, ProgressKey.totalTimeMetric, this.totalTimeMetric);
        JsonUtils2.putValue(jsonObject, ProgressKey.transmitProgress, this.transmitProgress);
        
        return jsonObject;
    } // toJson()
    
    /** Loads this image progress from the JSON description of it. */
    public void loadFromJson(JSONObject json)
    {
        this.image = TRFirmwareImage.fromJson(json, ProgressKey.image);
        Integer state = JsonUtils2.getInt(json, ProgressKey.state.name());
        this.state = state == null ? null : ProgressState.fromOrdinal(state);
        
        // When a timer key is absent, the matching timer keeps whatever start and end times it
        // already had rather than being reset.
        final ElapsedTimer transmitTimeMetric = JsonUtils2.getObject(ElapsedTimer.class, json, ProgressKey.transmitTimeMetric.name());
        if (transmitTimeMetric != null)
        {
            // The two fields are copied because the timer fields are final and cannot be pointed
            // at the parsed object.
            this.transmitTimeMetric.startTime = transmitTimeMetric.startTime;
            this.transmitTimeMetric.endTime = transmitTimeMetric.endTime;
        } // if (transmitTimeMetric != null)
        final ElapsedTimer rebootTimeMetric = JsonUtils2.getObject(ElapsedTimer.class, json, ProgressKey.rebootTimeMetric.name());
        if (rebootTimeMetric != null)
        {
            this.rebootTimeMetric.startTime = rebootTimeMetric.startTime;
            this.rebootTimeMetric.endTime = rebootTimeMetric.endTime;
        } // if (rebootTimeMetric != null)
        final ElapsedTimer verifyTimeMetric = JsonUtils2.getObject(ElapsedTimer.class, json, ProgressKey.verifyTimeMetric.name());
        if (verifyTimeMetric != null)
        {
            this.verifyTimeMetric.startTime = verifyTimeMetric.startTime;
            this.verifyTimeMetric.endTime = verifyTimeMetric.endTime;
        } // if (verifyTimeMetric != null)
        final ElapsedTimer totalTimeMetric = JsonUtils2.getObject(ElapsedTimer.class, json, ProgressKey.totalTimeMetric.name());
        if (totalTimeMetric != null)
        {
            this.totalTimeMetric.startTime = totalTimeMetric.startTime;
            this.totalTimeMetric.endTime = totalTimeMetric.endTime;
        } // if (totalTimeMetric != null)
        
        // optDouble returns the 0 default when the key is missing or not numeric, so absent
        // progress reads as 0.0.
        this.transmitProgress = (float) json.optDouble(ProgressKey.transmitProgress.name(), 0);
    } // loadFromJson()
    
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        JSONObject json = toJson();
        out.writeString(json.toString());
    } // writeToParcel()

    public TRFlashImageProgress() { }

    /**
     * If the string does not parse, image and state stay null, the timers stay untouched and
     * progress stays 0.
     */
    public TRFlashImageProgress(Parcel in)
    {
        final String imageProgressData = in.readString();
        
        final JSONObject json = JsonUtils2.parseJsonObject(imageProgressData);
        if (json != null)
            loadFromJson(json);
    } // TRFlashImageProgress()

} // class TRFlashImageProgress
