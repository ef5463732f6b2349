/*
 * Holds one pattern group parsed from the resource XML, with its works in res, and turns it into a
 * PatternCategory row whose cover points to a copied file.
 */
package com.ixtafen.cross_stitch.bean;

import android.content.Context;

import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.util.AlbumSaver;

import java.util.List;

/**
 * A pattern group as read from the bundled resource XML by ResourceLoader; each field is filled
 * from the child element of the same name.
 */
public class Group {

    private String name;
    /** Asset path of the cover image. */
    private String cover;
    private int price;
    /** 1 when the group is unlocked from the start. */
    private int enable;
    /** The group's unique key, also the key of its names in language.json. */
    private int type;
    /** First day (days since the epoch, UTC) the group is shown. */
    private int date;
    private List<Work> res;

    public List<Work> getRes() {
        return res;
    }

    /** Copies the cover out of the assets and builds the group's row. */
    public PatternCategory getModel(Context context) {
        // The path returned by copyAsset, not the asset path, is what the row stores.
        String coverPath = AlbumSaver.copyAsset(context, cover, "source_bitmap");
        // The work count is res.size(), so res must be set before this call.
        return new PatternCategory(null, name, coverPath, price, res.size(), enable, type, 0, date);
    }
}
