/*
 * Record of a message, its phone number, an integer mode and an integer sender. All four are set
 * only in the constructor and read back through getters, since the class has no setters.
 */
package com.belvator.parentalcontrol.models;

public class DBSpam {
    private int sender;
    public DBSpam(String message, String phoneNo, int mode,int sender) {
        this.message = message;
        this.phoneNo = phoneNo;
        this.mode = mode;
        this.sender = sender;
    }

    private String message;
    private String phoneNo;
    private int mode;
    public String getMessage() {
        return message;
    }
    public int getMode() {
        return mode;
    }
    public String getPhoneNo() {
        return phoneNo;
    }

    public int getSender() {
        return sender;
    }
}
