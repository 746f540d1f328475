/*
 * Holds one report about a user tied to a help request: the reporter, the reported user's mobile
 * number, request type and comments, both transaction ids, location, the reported_on value, and
 * the report's own type and comments. Values are set once through the constructor and read back
 * through one getter per field.
 */
package com.beldelia.human;

public class report_user {
    /**
     * Fields are package-private with no setters, so outside the package a report changes only by
     * building a new object.
     */
    String reported_by;
    String usermobile;
    String request_type;
    String comments;
    String transaction_id;
    String location;
    String id;
    String reported_on;
    String report_type;
    String report_comments;
    String reportedby_transid;

    /**
     * Parameter order differs from field order: id comes first, and reportedby_transid sits
     * between transaction_id and location. Callers must follow this signature, not the field list.
     */
    public report_user(String id, String reported_by, String usermobile, String request_type, String comments, String transaction_id, String reportedby_transid, String location, String reported_on, String report_type, String report_comments) {
        this.reported_by = reported_by;
        this.usermobile = usermobile;
        this.request_type = request_type;
        this.comments = comments;
        this.transaction_id = transaction_id;
        this.location = location;
        this.id = id;
        this.reported_on = reported_on;
        this.report_type = report_type;
        this.report_comments = report_comments;
        this.reportedby_transid = reportedby_transid;
    }

    public String getReportedby_transid() {
        return reportedby_transid;
    }

    public String getReported_on() {
        return reported_on;
    }

    public String getId() {
        return id;
    }

    public String getReported_by() {
        return reported_by;
    }

    public String getUsermobile() {
        return usermobile;
    }

    public String getRequest_type() {
        return request_type;
    }

    public String getReport_type() {
        return report_type;
    }

    public String getReport_comments() {
        return report_comments;
    }

    public String getComments() {
        return comments;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getLocation() {
        return location;
    }
}
