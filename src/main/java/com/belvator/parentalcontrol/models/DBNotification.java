/*
 * Notification record that can be parsed from JSON, built directly, or passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the ten fields in the
 * same order, with isUpdate as one byte, so the two must always change together. The pid,
 * location, type and unlock fields are final, while insertion date, message, name and the update
 * flag can change after creation. getStringResourceNotifyType turns the four known type codes into
 * localized labels.
 */
package com.belvator.parentalcontrol.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvator.parentalcontrol.R;
import com.google.gson.annotations.SerializedName;

public class DBNotification implements Parcelable {

    /**
     * Android rebuilds parcelled instances through this static CREATOR field; createFromParcel
     * delegates to the Parcel constructor and newArray only allocates a typed array.
     */
    public static final Creator<DBNotification> CREATOR = new Creator<DBNotification>() {
        @Override
        public DBNotification createFromParcel(Parcel in) {
            return new DBNotification(in);
        }

        @Override
        public DBNotification[] newArray(int size) {
            return new DBNotification[size];
        }
    };

    public static final String TYPE_CHECK_IN = "checkin";
    public static final String TYPE_PANIC = "panic";
    public static final String TYPE_NOTIFY_UNLOCK = "notify_unlock";
    public static final String TYPE_REQUEST_UNLOCK = "request_unlock";
    /**
     * When parsed with Gson, the JSON key device_pid fills pid and notification_type fills
     * notifyType; the other fields match keys by their own names.
     */
    @SerializedName("device_pid")
    private final String pid;
    private final String latitude;
    private final String longitude;
    @SerializedName("notification_type")
    private final String notifyType;
    private String insertion_date;
    private String message;
    private final String unlock_action;
    private final String unlock_info;
    private String name;
    private boolean isUpdate;

    /**
     * Reads fields in exactly the order writeToParcel writes them; since the first nine are all
     * strings, a changed order would silently put values into the wrong fields.
     */
    protected DBNotification(Parcel in) {
        pid = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        notifyType = in.readString();
        insertion_date = in.readString();
        message = in.readString();
        unlock_action = in.readString();
        unlock_info = in.readString();
        name = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isUpdate = in.readByte() != 0;
    }

    public DBNotification(String pid, String latitude, String longitude, String notifyType, String insertion_date,
                          String message, String unlock_action, String unlock_info, String name, boolean isUpdate) {
        this.pid = pid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.notifyType = notifyType;
        this.insertion_date = insertion_date;
        this.message = message;
        this.unlock_action = unlock_action;
        this.unlock_info = unlock_info;
        this.name = name;
        this.isUpdate = isUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getInsertion_date() {
        return insertion_date;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Maps a known code to its label, e.g. "panic" gives the panic_alert string; an unrecognised
     * code is returned as the raw string. A null notifyType makes the String switch throw
     * NullPointerException.
     */
    public String getStringResourceNotifyType(Context context) {
        switch (notifyType) {
            case TYPE_CHECK_IN:
                return context.getString(R.string.check_in);
            case TYPE_PANIC:
                return context.getString(R.string.panic_alert);
            case TYPE_NOTIFY_UNLOCK:
                return context.getString(R.string.notify_unlock);
            case TYPE_REQUEST_UNLOCK:
                return context.getString(R.string.request_unlock);
            default:
                return notifyType;
        }
    }

    public String getUnlock_action() {
        return unlock_action;
    }

    public String getUnlock_info() {
        return unlock_info;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setInsertion_date(String insertion_date) {
        this.insertion_date = insertion_date;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(notifyType);
        dest.writeString(insertion_date);
        dest.writeString(message);
        dest.writeString(unlock_action);
        dest.writeString(unlock_info);
        dest.writeString(name);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isUpdate ? 1 : 0));
    }
}
