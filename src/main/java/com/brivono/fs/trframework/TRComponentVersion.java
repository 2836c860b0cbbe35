/*
 * Holds a component's major and minor numbers, version text and device type, and converts them to
 * and from JSON. Parceling writes the object as one JSON string, and the parcel constructor reads
 * it back through readJson, so the JSON keys form the single format for both.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.JsonUtils2;

public class TRComponentVersion implements Parcelable {

    public int major;
    public int minor;
    public String version = "";
    public DeviceType component;

    public static TRComponentVersion fromJson(JSONObject json, Object key) {
        // Returns null when the key does not hold a JSON object; key must not be null, since
        // toString is called on it.
        JSONObject jsonObject = JsonUtils2.getObject(JSONObject.class, json, key.toString());
        TRComponentVersion object = null;

        if (jsonObject != null) {
            object = new TRComponentVersion();
            object.readJson(jsonObject);
        }

        return object;
    }

    public void readJson(JSONObject json) {

        major = JsonUtils2.getInt(json, "major");
        minor = JsonUtils2.getInt(json, "minor");
        version = JsonUtils2.getString(json, "version");
        Integer code = JsonUtils2.getInt(json, "component");
        // The component is stored as its numeric code. A missing code leaves it null, and toJson
        // then omits the key.
        component = code == null ? null : DeviceType.fromCode(code);
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        JsonUtils2.putValue(json, "major", major);
        JsonUtils2.putValue(json, "minor", minor);
        JsonUtils2.putValue(json, "version", version);
        if (component != null) {
            JsonUtils2.putValue(json, "component", component.getCode());
        }

        return  json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Creator<TRComponentVersion> CREATOR = new Creator<TRComponentVersion>() {
        public TRComponentVersion createFromParcel(Parcel in) {
            return new TRComponentVersion(in);
        }

        public TRComponentVersion[] newArray(int size) {
            return new TRComponentVersion[size];
        }
    };

    public TRComponentVersion() {}

    public TRComponentVersion(Parcel in) {
        JSONObject jsonObject = JsonUtils2.parseJsonObject(in.readString());

        // If the parcelled string does not parse, the defaults remain: zero numbers, empty version
        // and null component.
        if (jsonObject != null) {
            readJson(jsonObject);
        }
    }
}
