/*
 * Holds a guest's identity details (names, email, phone, room number) and whether the identity
 * step may be skipped. Gson fills it from JSON, and Android passes it between components as a
 * Parcelable. CREATOR rebuilds an instance through the private Parcel constructor, which must read
 * values in exactly the order writeToParcel writes them.
 */
package com.zenlatia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public final class AskIdParams implements Parcelable {
    private String firstname;
    private String lastname;
    private String email;
    private String phone;
    private String roomnumber;
    private boolean canskip;
    /**
     * Gson maps the JSON key id_methods onto this field; the other fields use their own names as
     * JSON keys.
     */
    @SerializedName("id_methods")
    private String idMethods;

    /**
     * Private and reached through CREATOR; the read order must match writeToParcel field by field,
     * or values land in the wrong fields.
     */
    private AskIdParams(final Parcel in) {
        firstname = in.readString();
        lastname = in.readString();
        email = in.readString();
        phone = in.readString();
        roomnumber = in.readString();
        // The flag travels as a single byte, so any nonzero byte reads back as true.
        canskip = in.readByte() != 0;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoomnumber() {
        return roomnumber;
    }

    public boolean isSkippable() {
        return canskip;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public String toString() {
        return String.format("firstname:%s\tlastname:%s\temail:%s\tphone:%s\troomnumber:%s\tcanskip:%b",
                firstname,
                lastname,
                email,
                phone,
                roomnumber,
                canskip);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(roomnumber);
        dest.writeByte((byte) (canskip ? 1 : 0));
    }

    public static final Creator<AskIdParams> CREATOR = new Creator<AskIdParams>() {
        @Override
        public AskIdParams createFromParcel(final Parcel in) {
            return new AskIdParams(in);
        }

        @Override
        public AskIdParams[] newArray(final int size) {
            return new AskIdParams[size];
        }
    };
}
