/*
 * Holds a category's id, name and group type, and resolves a display name for the current language
 * from the shared AppState.categoryNames table, keyed by group type.
 */
package com.ixtafen.cross_stitch.entity;

import android.content.Context;

import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;

import java.util.Map;

public class CategoryEntry {

    private Long categoryId;

    private String name;

    private Integer groupType;


    /**
     * The lookup goes group type, then AppState.language, then AppState.country. For example, if
     * the language entry is a map holding only "def", the country lookup returns null and the
     * "def" value is used. A group type missing from the table gives the "other" string resource.
     * A value that is neither a String nor a Map throws ClassCastException.
     */
    public String getLocalizedName(Context context) {
        // Handle default for group not in maps
        Map groupNameMap = AppState.categoryNames.get(groupType);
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

    public CategoryEntry(Long categoryId, String name, Integer groupType) {
        this.categoryId = categoryId;
        this.name = name;
        this.groupType = groupType;
    }

    public CategoryEntry() {
    }

    public Integer getGroupType() {
        return this.groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public Long getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
