/*
 * Holds a category parsed from the resource XML and turns it into a t_category row.
 */
package com.ixtafen.cross_stitch.bean;

import com.ixtafen.cross_stitch.entity.CategoryEntry;

import java.util.List;

/**
 * A category of groups as read from the bundled resource XML by ResourceLoader.
 */
public class Category {

    private String name;
    /** The category's unique key, also the key of its names in language.json. */
    private int type;
    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * The null id lets the insert take a new auto-increment key.
     */
    public CategoryEntry getModel() {
        return new CategoryEntry(null, name, type);
    }
}
