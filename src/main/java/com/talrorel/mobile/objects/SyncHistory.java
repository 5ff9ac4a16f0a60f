/*
 * Mutable record of one sync entry: document id, status, user, file name, transaction type, time
 * stamp and notes, all text that starts as an empty string. Setters store values unchanged, and
 * because timeStamp is a plain string, no date format or ordering is enforced.
 */
package com.talrorel.mobile.objects;

public class SyncHistory {
    private String docId = "";
    private String status = "";
    private String userId = "";
    private String filename = "";
    private String transactionType = "";
    private String timeStamp = "";
    private String notes = "";

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    /**
     * Only a setter exists for status, so it cannot be read back through this class.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
