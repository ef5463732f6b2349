package com.ixtafen.cross_stitch.entity;

import android.content.Context;

import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;

import java.util.Map;

/**
 * Category shown in the pattern browser. It carries layout counts, an icon and a color type
 * alongside its group type.
 */
public class PatternCategory {

    private Long categoryId;

    private String name;

    private String description;

    private int rank;

    private int rowCount;

    private int columnCount;

    private Integer groupType;

    private Integer iconId;

    private Integer colorType;


    /**
     * Reads only AppState.groupNames and ignores the current language and the stored name field.
     */
    public String getDefaultName() {
        Map groupNameMap = AppState.groupNames.get(groupType);
        String result;
        if (groupNameMap == null) {
            // This fixed English text is used instead of a string resource, unlike
            // getLocalizedName.
            result = "Other";
        } else {
            // Returns null when the group map has no "def" entry.
            result = (String) groupNameMap.get("def");
        }
        return result;
    }

    public String getName() {
        return name;
    }

    /**
     * Same lookup order as CategoryEntry.getLocalizedName, but over AppState.groupNames: language
     * first, then country, then "def".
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
                    // The country has no name, so the "def" entry inside the language map is used.
                    result = (String) ((Map) nameObj).get("def");
                }
            }
        }
        return result;
    }

    public Integer getIconId() {
        return this.iconId;
    }

    public void setIconId(Integer iconId) {
        this.iconId = iconId;
    }

    public Integer getGroupType() {
        return this.groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PatternCategory(Long categoryId, String name, String description,
                           int rank, int rowCount, int columnCount, Integer groupType,
                           Integer iconId, Integer colorType) {
        this.categoryId = categoryId;
        this.name = name;
        this.description = description;
        this.rank = rank;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.groupType = groupType;
        this.iconId = iconId;
        this.colorType = colorType;
    }

    public PatternCategory() {
    }

    public Long getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getColorType() {
        return this.colorType;
    }

    public void setColorType(Integer colorType) {
        this.colorType = colorType;
    }


}
