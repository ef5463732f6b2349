package com.ixtafen.cross_stitch.entity;

/**
 * A download task (one row of t_download_task): the gs:// url to fetch and the row it is for, a
 * group's cover (type 1) or a work's image (type 0).
 */
public class WorkRecord {

    private Long id;

    private String url;

    private long targetId;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * No field is checked. The id may be null, and the targetId is stored as given.
     */
    public WorkRecord(Long id, String url, long targetId,
            int type) {
        this.id = id;
        this.url = url;
        this.targetId = targetId;
        this.type = type;
    }

    public WorkRecord() {
    }


}
