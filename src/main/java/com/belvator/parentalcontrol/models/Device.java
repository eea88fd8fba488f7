/*
 * Device entry read from JSON and passed between components as a Parcelable that carries a nested
 * UserDetails. When Gson parses it, SerializedName maps keys such as PID and device_os onto
 * fields. All fields are final and the only constructor is the protected Parcel one, so instances
 * come from parsing or from a parcel.
 */
package com.belvator.parentalcontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Device implements Parcelable {
    /**
     * Expected deviceType strings; unlike CREATOR, these two are public static but not final, so
     * any code can reassign them.
     */
    public static String DEVICE_TYPE_ANDROID = "android";
    public static String DEVICE_TYPE_IPHONE = "iPhone";

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
    @SerializedName("PID")
    private final String pid;
    @SerializedName("device_type")
    private final String deviceType;
    @SerializedName("device_os")
    private final String deviceOs;
    @SerializedName("device_user_details")
    private final UserDetails userDetails;

    protected Device(Parcel in) {
        pid = in.readString();
        deviceType = in.readString();
        deviceOs = in.readString();
        // UserDetails is read with its own class loader so the parcel can create that type, and it
        // is read last because writeToParcel writes it last.
        userDetails = in.readParcelable(UserDetails.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getPid() {
        return pid;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeString(deviceType);
        dest.writeString(deviceOs);
        // flags is forwarded so the nested UserDetails is written with the same parcel flags as
        // this object.
        dest.writeParcelable(userDetails, flags);
    }
}
