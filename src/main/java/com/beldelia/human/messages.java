/*
 * Holds the record kept under Messages/<id>, which Firebase's object mapping reads and writes. The
 * mapping builds the object with the empty constructor and matches each getter to a child key, so
 * getRequester_msg maps to requester_msg. Renaming a getter therefore changes the stored key.
 */
package com.beldelia.human;

/**
 * One message record per transaction, stored under Messages/<id>: the latest text and time from
 * each side.
 */
public class messages {
    String id, helper_msg, helper_msg_time, requester_msg, requester_msg_time;

    /**
     * snapshot.getValue(messages.class) needs this constructor to create the object before it
     * fills in the fields.
     */
    public messages() {
    }

    public messages(String id, String helper_msg, String helper_msg_time, String requester_msg, String requester_msg_time) {
        this.id = id;
        this.helper_msg = helper_msg;
        this.helper_msg_time = helper_msg_time;
        this.requester_msg = requester_msg;
        this.requester_msg_time = requester_msg_time;
    }

    public String getId() {
        return id;
    }

    public String getHelper_msg() {
        return helper_msg;
    }

    public String getHelper_msg_time() {
        return helper_msg_time;
    }

    public String getRequester_msg() {
        return requester_msg;
    }

    public String getRequester_msg_time() {
        return requester_msg_time;
    }
}
