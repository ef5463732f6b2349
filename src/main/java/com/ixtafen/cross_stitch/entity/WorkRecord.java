package com.ixtafen.cross_stitch.entity;

/**
 * Plain record of a title, a timestamp and a stitch count, keyed by recordId.
 */
public class WorkRecord {

    private Long recordId;

    private String title;

    private long timestamp;

    private int stitchCount;

    public int getStitchCount() {
        return stitchCount;
    }

    public void setStitchCount(int stitchCount) {
        this.stitchCount = stitchCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    /**
     * No field is checked. The id may be null, and the timestamp is stored as given.
     */
    public WorkRecord(Long recordId, String title, long timestamp,
            int stitchCount) {
        this.recordId = recordId;
        this.title = title;
        this.timestamp = timestamp;
        this.stitchCount = stitchCount;
    }

    public WorkRecord() {
    }


}
