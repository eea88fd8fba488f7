/*
 * Immutable lock-timer record for one child, passed between components as a Parcelable. It holds
 * the child's pid and name, a long lock time, a lock type and a block-usage string. The
 * four-argument constructor sets blockUsage to an empty string, so that path never leaves it null.
 * The Parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.belvator.parentalcontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DBRemoteLockTimer implements Parcelable {

    public static final Creator<DBRemoteLockTimer> CREATOR = new Creator<DBRemoteLockTimer>() {
        @Override
        public DBRemoteLockTimer createFromParcel(Parcel in) {
            return new DBRemoteLockTimer(in);
        }

        @Override
        public DBRemoteLockTimer[] newArray(int size) {
            return new DBRemoteLockTimer[size];
        }
    };
    private final String childPid;
    private final String childName;
    private final long lockTime;
    private final String lockType;
    private final String blockUsage;

    protected DBRemoteLockTimer(Parcel in) {
        childPid = in.readString();
        childName = in.readString();
        // The long is read between the two pairs of strings, in the same slot writeToParcel writes
        // it; moving it on one side only would shift every later field.
        lockTime = in.readLong();
        lockType = in.readString();
        blockUsage = in.readString();
    }

    public DBRemoteLockTimer(String childPid, String childName, long lockTime, String lockType) {
        this.childPid = childPid;
        this.childName = childName;
        this.lockTime = lockTime;
        this.lockType = lockType;
        // Callers that pass no block usage get "" from getBlockUsage rather than null, and the
        // parcel then carries an empty string.
        this.blockUsage = "";
    }

    public DBRemoteLockTimer(String childPid, String childName, long lockTime, String lockType, String blockUsage) {
        this.childPid = childPid;
        this.childName = childName;
        this.lockTime = lockTime;
        this.lockType = lockType;
        this.blockUsage = blockUsage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBlockUsage() {
        return blockUsage;
    }

    public String getChildName() {
        return childName;
    }

    public String getChildPid() {
        return childPid;
    }

    public long getLockTime() {
        return lockTime;
    }

    public String getLockType() {
        return lockType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor's reads: two strings, one long,
        // then two strings.
        dest.writeString(childPid);
        dest.writeString(childName);
        dest.writeLong(lockTime);
        dest.writeString(lockType);
        dest.writeString(blockUsage);
    }
}
