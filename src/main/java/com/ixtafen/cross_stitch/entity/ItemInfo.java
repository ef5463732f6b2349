package com.ixtafen.cross_stitch.entity;

/**
 * A finished picture in the gallery (one row of t_gallery): its PNG path, the work's unique id and
 * whether its share coins were claimed.
 */
public class ItemInfo {

    private Long id;

    private String path;

    /**
     * itemId is a primitive, so it defaults to 0, while id and coinsClaimed default to null.
     */
    private long itemId;

    private Integer coinsClaimed;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public Integer getCoinsClaimed() {
        return coinsClaimed;
    }

    public void setCoinsClaimed(Integer coinsClaimed) {
        this.coinsClaimed = coinsClaimed;
    }

    public ItemInfo(Long id, String path, long itemId,
            Integer coinsClaimed) {
        this.id = id;
        this.path = path;
        this.itemId = itemId;
        this.coinsClaimed = coinsClaimed;
    }

    public ItemInfo() {
    }

}
