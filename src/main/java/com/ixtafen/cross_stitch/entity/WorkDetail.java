/*
 * Plain record of one work: a Long id, five strings, twelve primitive int or long values and four
 * boxed numbers, each exposed through a getter and setter. Nothing is validated or derived here.
 * WorkRef.getWork loads a WorkDetail by passing its workId to daoSession.getWorkDao(), and
 * WorkRef.setWork copies this object's id.
 */
package com.ixtafen.cross_stitch.entity;

/**
 * Work entity, one row of t_work. WorkRef's group relation refers to it through id.
 */
public class WorkDetail {

    /**
     * Boxed, so the no-argument constructor leaves it null until a setter or the full constructor
     * assigns it.
     */
    private Long id;

    /**
     * The five String fields (pixelsBitmap, fillBitmap, positionData, srcBitmap, fileBaseData) are
     * stored as given and are never parsed or checked in this class.
     */
    private String pixelsBitmap;

    private String fillBitmap;

    private String positionData;

    private String srcBitmap;

    private int finished;

    /**
     * time and milliseconds are separate longs set on their own; neither is computed from the
     * other here.
     */
    private long time;

    private long milliseconds;

    private int price;

    private int enable;

    private int pos;

    private int copyright;

    private int rate;

    /**
     * Separate from id: id is the boxed key that WorkRef loads by, while uniqueid is a primitive
     * long that reads 0 until it is set.
     */
    private long uniqueid;

    /**
     * width, height and colors start at 0, and this class does not tie them to the contents of any
     * other field.
     */
    private int width;

    private int height;

    private int colors;

    /**
     * The boxed fields firebaseVersion, crossStitchId, shared and removeAd may be null. Unboxing any
     * of them into a primitive throws NullPointerException.
     */
    private Integer firebaseVersion;

    private Long crossStitchId;

    private Integer shared;

    /**
     * Like the other String fields, this one may be null; unlike the primitive fields, it has no
     * zero default.
     */
    private String fileBaseData;

    private Integer removeAd;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public String getPositionData() {
        return positionData;
    }

    public void setPositionData(String positionData) {
        this.positionData = positionData;
    }

    public String getFillBitmap() {
        return fillBitmap;
    }

    public void setFillBitmap(String fillBitmap) {
        this.fillBitmap = fillBitmap;
    }

    public String getPixelsBitmap() {
        return pixelsBitmap;
    }

    public void setPixelsBitmap(String pixelsBitmap) {
        this.pixelsBitmap = pixelsBitmap;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSrcBitmap() {
        return srcBitmap;
    }

    public void setSrcBitmap(String srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public int getCopyright() {
        return copyright;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public long getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(long uniqueid) {
        this.uniqueid = uniqueid;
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

    public int getColors() {
        return colors;
    }

    public void setColors(int colors) {
        this.colors = colors;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public Integer getFirebaseVersion() {
        return this.firebaseVersion;
    }

    public void setFirebaseVersion(Integer firebaseVersion) {
        this.firebaseVersion = firebaseVersion;
    }

    public Long getCrossStitchId() {
        return this.crossStitchId;
    }

    public void setCrossStitchId(Long crossStitchId) {
        this.crossStitchId = crossStitchId;
    }

    public Integer getShared() {
        return this.shared;
    }

    public void setShared(Integer shared) {
        this.shared = shared;
    }

    public String getFileBaseData() {
        return this.fileBaseData;
    }

    public void setFileBaseData(String fileBaseData) {
        this.fileBaseData = fileBaseData;
    }

    public Integer getRemoveAd() {
        return this.removeAd;
    }

    public void setRemoveAd(Integer removeAd) {
        this.removeAd = removeAd;
    }

    /**
     * Parameters follow the table's column order. Swapping two int or long arguments still
     * compiles, so positions must be matched by hand.
     */
    public WorkDetail(Long id, String pixelsBitmap, String fillBitmap,
                      String positionData, String srcBitmap, int finished, long time, long milliseconds,
                      int price, int enable, int pos, int copyright, int rate,
                      long uniqueid, int width, int height, int colors, Integer firebaseVersion,
                      Long crossStitchId, Integer shared, String fileBaseData, Integer removeAd) {
        // Each argument goes to the field of the same name with no conversion, so any null boxed
        // or String argument stays null.
        this.id = id;
        this.pixelsBitmap = pixelsBitmap;
        this.fillBitmap = fillBitmap;
        this.positionData = positionData;
        this.srcBitmap = srcBitmap;
        this.finished = finished;
        this.time = time;
        this.milliseconds = milliseconds;
        this.price = price;
        this.enable = enable;
        this.pos = pos;
        this.copyright = copyright;
        this.rate = rate;
        this.uniqueid = uniqueid;
        this.width = width;
        this.height = height;
        this.colors = colors;
        this.firebaseVersion = firebaseVersion;
        this.crossStitchId = crossStitchId;
        this.shared = shared;
        this.fileBaseData = fileBaseData;
        this.removeAd = removeAd;
    }

    /**
     * Leaves every reference field null and every primitive field 0, for callers that fill the
     * object through setters.
     */
    public WorkDetail() {
    }

}
