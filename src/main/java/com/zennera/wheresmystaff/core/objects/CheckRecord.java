/*
 * Immutable carrier for one check-in or check-out event. Every value, including coordinates,
 * accuracy and the status flags, is kept as a string; the other code compares flags such as
 * isRealTime to "1". RecordParser builds it from a server response, and RecordJsonWriter reads its
 * fields to write the outgoing JSON.
 */
package com.zennera.wheresmystaff.core.objects;

public class CheckRecord {
    public final String id;
    public final String type;
    public final String userId;
    public final String latitude;
    public final String longitude;
    public final String accuracy;
    public final String checkStatus;
    /**
     * RecordParser always sets this to "0".
     */
    public final String isSent;
    public final String createDate;
    public final String feedback;
    public final String task;
    public final String tagId;
    public final String tryToSend;
    /**
     * RecordJsonWriter adds type, tag and its own flag only when this is not "1".
     */
    public final String isRealTime;

    /**
     * The parameter order differs from the field order: userId comes second, type third, then
     * latitude and longitude, so callers must pass arguments by this list, not by the field
     * layout.
     */
    public CheckRecord(String id, String userId, String type, String latitude, String longitude,
                       String accuracy, String checkStatus, String isSent, String createDate,
                       String feedback, String task, String tagId, String tryToSend, String isRealTime) {

        this.id = id;
        this.type = type;
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.checkStatus = checkStatus;
        this.isSent = isSent;
        this.createDate = createDate;
        this.feedback = feedback;
        this.task = task;
        this.tagId = tagId;
        this.tryToSend = tryToSend;
        this.isRealTime = isRealTime;
        this.accuracy = accuracy;
    }

    /**
     * Prints longitude before latitude and includes every field.
     */
    @Override
    public String toString() {
        return "Record{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", accuracy='" + accuracy + '\'' +
                ", checkStatus='" + checkStatus + '\'' +
                ", isSent='" + isSent + '\'' +
                ", createDate='" + createDate + '\'' +
                ", feedback='" + feedback + '\'' +
                ", task='" + task + '\'' +
                ", type='" + type + '\'' +
                ", tagId='" + tagId + '\'' +
                ", tryToSend='" + tryToSend + '\'' +
                ", isRealTime='" + isRealTime + '\'' +
                '}';
    }
}
