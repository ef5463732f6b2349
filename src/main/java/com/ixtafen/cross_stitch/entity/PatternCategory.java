/*
 * Holds a pattern group's stored columns and derives its display name from the shared
 * AppState.groupNames table, keyed by groupType. getDefaultName gives the "def" entry whatever the
 * language. getLocalizedName tries the language, then the country, then "def".
 */
package com.ixtafen.cross_stitch.entity;

import android.content.Context;

import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;

import java.util.Map;

/**
 * A pattern pack (group): its cover, price in coins, picture count, unlocked flag, the config
 * version it came with and its release day, under its stable group type.
 */
public class PatternCategory {

    private Long groupId;

    private String name;

    private String coverPath;

    /**
     * price, size and enable are primitives and start at 0 with the no-argument constructor, while
     * groupType, version and date are boxed and start null.
     */
    private int price;

    private int size;

    private int enable;

    private Integer groupType;

    private Integer version;

    private Integer date;


    /**
     * Falls back to the literal "Other" rather than the string resource used by getLocalizedName,
     * so it needs no Context and does not follow the device language. A group whose entry lacks
     * "def" yields null.
     */
    public String getDefaultName() {
        Map groupNameMap = AppState.groupNames.get(groupType);
        String result;
        if (groupNameMap == null) {
            result = "Other";
        } else {
            result = (String) groupNameMap.get("def");
        }
        return result;
    }

    /**
     * Returns the stored name field, not the localized name.
     */
    public String getName() {
        return name;
    }

    /**
     * For example, when AppState.language names an entry that is a map keyed by country, the
     * string for the country is returned, or the map's "def" string when the country is absent. A
     * language with no entry falls back to the group's own "def". A value that is neither a String
     * nor a Map throws ClassCastException.
     */
    public String getLocalizedName(Context context) {
        // Handle default for group not in maps
        Map groupNameMap = AppState.groupNames.get(groupType);
        String result;
        if (groupNameMap == null) {
            result = context.getString(R.string.other);
        } else {
            Object nameObj = groupNameMap.get(AppState.language);
            if (nameObj == null) {
                result = (String) groupNameMap.get("def");
            } else if (nameObj instanceof String) {
                result = (String) nameObj;
            } else {
                result = (String) ((Map) nameObj).get(AppState.country);
                if (result == null) {
                    result = (String) ((Map) nameObj).get("def");
                }
            }
        }
        return result;
    }

    public Integer getVersion() {
        return this.version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getGroupType() {
        return this.groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public int getEnable() {
        return this.enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public PatternCategory(Long groupId, String name, String coverPath,
                           int price, int size, int enable, Integer groupType,
                           Integer version, Integer date) {
        this.groupId = groupId;
        this.name = name;
        this.coverPath = coverPath;
        this.price = price;
        this.size = size;
        this.enable = enable;
        this.groupType = groupType;
        this.version = version;
        this.date = date;
    }

    public PatternCategory() {
    }

    public Long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDate() {
        return this.date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }


}
