package com.ixtafen.cross_stitch.entity;

/**
 * Work entity. WorkRef's group relation refers to it through detailId.
 */
public class WorkDetail {

    private Long detailId;

    private String author;

    private String coverUrl;

    private String imagePath;

    private String thumbPath;

    private int width;

    private long createdAt;

    private long updatedAt;

    private int height;

    private int stitchCount;

    private int colorCount;

    private int progress;

    private int difficulty;

    private long lastOpenedAt;

    private int totalCount;

    private int doneCount;

    private int pageCount;

    /**
     * The boxed fields sizeType, categoryRefId, groupType and visibility may be null. Unboxing any
     * of them into a primitive throws NullPointerException.
     */
    private Integer sizeType;

    private Long categoryRefId;

    private Integer groupType;

    private String tag;

    private Integer visibility;

    public int getStitchCount() {
        return stitchCount;
    }

    public void setStitchCount(int stitchCount) {
        this.stitchCount = stitchCount;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * WorkRef.setGroup copies this id into its groupId, so it must be assigned before a work is
     * linked.
     */
    public Long getDetailId() {
        return detailId;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    public int getColorCount() {
        return colorCount;
    }

    public void setColorCount(int colorCount) {
        this.colorCount = colorCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * No range is enforced; any int is stored.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public long getLastOpenedAt() {
        return lastOpenedAt;
    }

    public void setLastOpenedAt(long lastOpenedAt) {
        this.lastOpenedAt = lastOpenedAt;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getSizeType() {
        return this.sizeType;
    }

    public void setSizeType(Integer sizeType) {
        this.sizeType = sizeType;
    }

    public Long getCategoryRefId() {
        return this.categoryRefId;
    }

    public void setCategoryRefId(Long categoryRefId) {
        this.categoryRefId = categoryRefId;
    }

    public Integer getGroupType() {
        return this.groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getVisibility() {
        return this.visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    /**
     * Parameters follow field declaration order, so width and height are far apart. Swapping two
     * int or long arguments still compiles, so positions must be matched by hand.
     */
    public WorkDetail(Long detailId, String author, String coverUrl,
                      String imagePath, String thumbPath, int width, long createdAt, long updatedAt,
                      int height, int stitchCount, int colorCount, int progress, int difficulty,
                      long lastOpenedAt, int totalCount, int doneCount, int pageCount, Integer sizeType,
                      Long categoryRefId, Integer groupType, String tag, Integer visibility) {
        this.detailId = detailId;
        this.author = author;
        this.coverUrl = coverUrl;
        this.imagePath = imagePath;
        this.thumbPath = thumbPath;
        this.width = width;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.height = height;
        this.stitchCount = stitchCount;
        this.colorCount = colorCount;
        this.progress = progress;
        this.difficulty = difficulty;
        this.lastOpenedAt = lastOpenedAt;
        this.totalCount = totalCount;
        this.doneCount = doneCount;
        this.pageCount = pageCount;
        this.sizeType = sizeType;
        this.categoryRefId = categoryRefId;
        this.groupType = groupType;
        this.tag = tag;
        this.visibility = visibility;
    }

    public WorkDetail() {
    }

}
