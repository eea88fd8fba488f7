/*
 * A Parcelable for a device's user details that has no fields. writeToParcel writes nothing, so
 * CREATOR reads nothing back and simply builds a new empty object.
 */
package com.belvator.parentalcontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user details of a device ("device_user_details"), carried inside a Device.
 */
public class UserDetails implements Parcelable {

    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            // Reads nothing from the parcel, which matches the empty writeToParcel.
            return new UserDetails();
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
