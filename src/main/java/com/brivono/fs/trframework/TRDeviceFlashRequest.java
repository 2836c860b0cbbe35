/*
 * Describes one firmware flash request for a device and converts it to and from JSON, keyed by the
 * RequestKey names. It records which of three image targets to flash, the post-flash timeouts, the
 * request's stage and per-image progress. toJson builds the JSONObject and applyJson reads one
 * back. Parcel transport reuses that path: writeToParcel writes the whole JSON as one string and
 * the Parcel constructor parses it.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.JsonUtils2;

public final class TRDeviceFlashRequest implements Parcelable
{
    public static final Parcelable.Creator<TRDeviceFlashRequest> CREATOR = new Parcelable.Creator<TRDeviceFlashRequest>()
    {
        @Override
        public TRDeviceFlashRequest createFromParcel(Parcel in) { return new TRDeviceFlashRequest(in); }
        @Override
        public TRDeviceFlashRequest[] newArray(int size) { return new TRDeviceFlashRequest[size]; }
    };
    
    /**
     * Constant names are the JSON keys, read back through name(), so renaming a constant changes
     * the stored format.
     */
    public static enum RequestKey
    {
        device,
        firmwareSet,
        flashMainController,
        flashSOCBluetooth,
        flashSOCApplication,
        postFlashTimeout,
        postFlashDiscoveryDelay,
        state,
        imageProgress;
    };
    
    /**
     * Stored in JSON by ordinal, so inserting or reordering constants changes how earlier written
     * states are read back.
     */
    public static enum RequestState
    {
        NotStarted,
        Prepare,
        FlashImages,
        Finish,
        Complete;
        
        /**
         * Does a linear search over values(); an ordinal outside 0..4, for example 7, yields null
         * rather than throwing.
         */
        public static RequestState fromOrdinal(int ordinal)
        {
            for (final RequestState value : RequestState.values())
            {
                if (value.ordinal() == ordinal)
                    return value;
            } // for (...)
            
            return null;
        } // fromOrdinal()
    } // enum RequestState
    
    public TRDevice device;
    public TRFirmwareSet firmwareSet;
    public boolean flashMainController;
    public boolean flashSOCBluetooth;
    public boolean flashSOCApplication;
    public long postFlashTimeout;
    public long postFlashDiscoveryDelay;
    public RequestState state;
    /**
     * The list is final, so applyJson refills it in place instead of replacing it.
     */
    public final ArrayList<TRFlashImageProgress> imageProgress = new ArrayList<TRFlashImageProgress>();
    
    public final void applyJson(JSONObject json)
    {
        this.device = TRDevice.fromJson(json, RequestKey.device);
        this.firmwareSet = TRFirmwareSet.fromJson(json, RequestKey.firmwareSet);
        this.flashMainController = JsonUtils2.getBoolean(json, RequestKey.flashMainController.name());
        this.flashSOCBluetooth = JsonUtils2.getBoolean(json, RequestKey.flashSOCBluetooth.name());
        this.flashSOCApplication = JsonUtils2.getBoolean(json, RequestKey.flashSOCApplication.name());
        this.postFlashTimeout = JsonUtils2.getLong(json, RequestKey.postFlashTimeout.name());
        this.postFlashDiscoveryDelay = JsonUtils2.getLong(json, RequestKey.postFlashDiscoveryDelay.name());
        // A missing state key leaves state null, and an out-of-range ordinal also ends as null
        // through fromOrdinal.
        Integer state = JsonUtils2.getInt(json, RequestKey.state.name());
        this.state = state == null ? null : RequestState.fromOrdinal(state);
        // Clearing first keeps entries from an earlier load out of the result; when the key is
        // absent, parseList returns an empty list and nothing is added.
        this.imageProgress.clear();
        final ArrayList<TRFlashImageProgress> imageProgress = TRFlashImageProgress.parseList(json, RequestKey.imageProgress);
        this.imageProgress.addAll(imageProgress);
    } // applyJson()

    public final JSONObject toJson()
    {
        JSONObject result = new JSONObject();
        
        // A null device, firmware set or state is left out of the JSON entirely rather than
        // written as null.
        if (this.device != null)
            JsonUtils2.putValue(result, RequestKey.device, this.device.toJson());
        if (this.firmwareSet != null)
            JsonUtils2.putValue(result, RequestKey.firmwareSet, this.firmwareSet.toJson());
        JsonUtils2.putValue(result, RequestKey.flashMainController, this.flashMainController);
        JsonUtils2.putValue(result, RequestKey.flashSOCBluetooth, this.flashSOCBluetooth);
        JsonUtils2.putValue(result, RequestKey.flashSOCApplication, this.flashSOCApplication);
        JsonUtils2.putValue(result, RequestKey.postFlashTimeout, this.postFlashTimeout);
        JsonUtils2.putValue(result, RequestKey.postFlashDiscoveryDelay, this.postFlashDiscoveryDelay);
        if (this.state != null)
            JsonUtils2.putValue(result, RequestKey.state, this.state.ordinal());
        ArrayList<JSONObject> imageProgressJsonList = new ArrayList<JSONObject>();
        for (final TRFlashImageProgress imageProgress : this.imageProgress)
            imageProgressJsonList.add(imageProgress.toJson());
        JsonUtils2.putList(result, RequestKey.imageProgress, imageProgressJsonList);

        return result;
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
     * If the string does not parse, fields keep their defaults: false flags, zero timeouts, null
     * references and an empty progress list.
     */
    public TRDeviceFlashRequest(Parcel in)
    {
        final String data = in.readString();
        final JSONObject json = JsonUtils2.parseJsonObject(data);
        if (json != null)
            applyJson(json);
        
    } // TRDeviceFlashRequest()

} // class TRDeviceFlashRequest
