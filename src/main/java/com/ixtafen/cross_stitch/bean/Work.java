package com.ixtafen.cross_stitch.bean;

import android.content.Context;
import android.graphics.Point;

import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.util.AlbumSaver;

public class Work {

    private String path;
    private String srcPath;
    private int price;
    private int enable;
    private int copyright;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getEnable() {
        return enable;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getCopyright() {
        return copyright;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    /**
     * Copies the pixel image and the source image through AlbumSaver and fills the remaining
     * fields with starting values: 32 colors, not shared, not finished and zero time. The unique
     * id is the current time in milliseconds.
     */
    public WorkDetail getModel(Context context) {

        WorkDetail model = new WorkDetail();

        Point point = new Point();
        // point is passed in here, and its x and y are read afterwards as the width and height, so
        // this call must come before setWidth and setHeight.
        String authorPath = AlbumSaver.savePixels(context, path, "pixels_bitmap", point);
        model.setPixelsBitmap(authorPath);

        String srcPath = AlbumSaver.copyAsset(context, this.srcPath, "source_bitmap");
        model.setWidth(point.x);
        model.setHeight(point.y);
        model.setColors(32);
        model.setSrcBitmap(srcPath);
        model.setShared(Integer.valueOf(0));
        model.setUniqueid(System.currentTimeMillis());
        model.setCopyright(copyright);
        model.setPrice(price);
        model.setEnable(enable);
        model.setFinished(0);
        model.setTime(0L);
        model.setFileBaseData("share_link");

        return model;
    }
}
