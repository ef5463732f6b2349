/*
 * Plain holder of four values, a Long id and three strings (link, name, uid), with a getter and
 * setter for each and two constructors. No value is checked or derived.
 */
package com.ixtafen.cross_stitch.entity;

/**
 * An invite link the user created (one row of t_invite_link), with the user's name and uid.
 */
public class LocalizedText {

    /**
     * Boxed, so an object built with the no-argument constructor has a null id until one is set.
     */
    private Long id;

    private String link;

    private String name;

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocalizedText(Long id, String link, String name,
            String uid) {
        this.id = id;
        this.link = link;
        this.name = name;
        this.uid = uid;
    }

    public LocalizedText() {
    }


}
