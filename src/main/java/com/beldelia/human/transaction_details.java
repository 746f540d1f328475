/*
 * Holds one help request as sixteen string fields: who asked and who accepted, each side's status,
 * the place and landmark, the request type and comments, two dates and two image URLs. The class
 * has no setters, so values come from the sixteen-argument constructor or from package-level field
 * access. The adapters in this package read the image URLs through getters and read request_Type,
 * landmark and requested_Comments directly.
 */
package com.beldelia.human;

public class transaction_details {
    String id,requestd_By,location,location_Status,landmark,request_for,request_Type,requested_Comments,requested_Date,status_change_date,accepted_image_url,requested_image_url,request_Status,accepted_By,requestd_By_Status,accepted_By_Status;


    /**
     * Leaves all sixteen fields null; with no setters, they can only be filled through package
     * access or reflection.
     */
    public transaction_details() {

    }

    /**
     * The parameters follow the field declaration order, starting with id. Every parameter is a
     * String, so two swapped arguments still compile and silently land in the wrong fields.
     */
    public transaction_details(String id, String requestd_By,String location, String location_Status, String landmark, String request_for, String request_Type, String requested_Comments, String requested_Date,String status_change_date,String accepted_image_url,String requested_image_url, String request_Status, String accepted_By, String requestd_By_Status, String accepted_By_Status) {
        this.requestd_By = requestd_By;
        this.location_Status = location_Status;
        this.landmark = landmark;
        this.request_for = request_for;
        this.request_Type = request_Type;
        this.requested_Comments = requested_Comments;
        this.requested_Date = requested_Date;
        this.request_Status = request_Status;
        this.accepted_By = accepted_By;
        this.requestd_By_Status = requestd_By_Status;
        this.accepted_By_Status = accepted_By_Status;
        this.id=id;
        this.accepted_image_url=accepted_image_url;
        this.requested_image_url=requested_image_url;
        this.location=location;
        this.status_change_date=status_change_date;
    }

    /**
     * transaction_details_helper_list reads this for its row image.
     */
    public String getAccepted_image_url() {
        return accepted_image_url;
    }

    /**
     * transaction_details_list reads this for its row image.
     */
    public String getRequested_image_url() {
        return requested_image_url;
    }

    public String getStatus_change_date() {
        return status_change_date;
    }

    public String getLocation() {
        return location;
    }

    public String getRequestd_By() {
        return requestd_By;
    }

    public String getLocation_Status() {
        return location_Status;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getRequest_for() {
        return request_for;
    }

    public String getRequest_Type() {
        return request_Type;
    }

    public String getRequested_Comments() {
        return requested_Comments;
    }

    public String getRequested_Date() {
        return requested_Date;
    }

    public String getRequest_Status() {
        return request_Status;
    }

    public String getAccepted_By() {
        return accepted_By;
    }

    public String getRequestd_By_Status() {
        return requestd_By_Status;
    }

    public String getAccepted_By_Status() {
        return accepted_By_Status;
    }

    public String getId() {
        return id;}

}
