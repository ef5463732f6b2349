/*
 * Links a category to a group by their ids and can also hold the linked objects. The object
 * setters copy the object's id into the id field and into a resolved-key field under the instance
 * lock, so object, id and key agree. setDaoSession attaches or detaches the session together with
 * its CategoryGroupDao.
 */
package com.ixtafen.cross_stitch.entity;

import com.ixtafen.cross_stitch.dao.CategoryGroupDao;
import com.ixtafen.cross_stitch.dao.DaoSession;

public class CategoryGroupRel {

    private Long joinId;

    private Long categoryId;

    private Long groupId;

    private PatternCategory group;

    private CategoryEntry category;

    /**
     * Both session fields are transient, so Java serialization leaves them out and they must be
     * set again through setDaoSession.
     */
    private transient DaoSession daoSession;

    private transient CategoryGroupDao myDao;

    private transient Long group__resolvedKey;

    private transient Long category__resolvedKey;


    public void setGroup(PatternCategory group) {
        synchronized (this) {
            this.group = group;
            groupId = group == null ? null : group.getGroupId();
            group__resolvedKey = groupId;
        }
    }

    public void setCategory(CategoryEntry category) {
        synchronized (this) {
            this.category = category;
            categoryId = category == null ? null : category.getCategoryId();
            category__resolvedKey = categoryId;
        }
    }


    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCategoryGroupDao() : null;
    }

    public CategoryGroupRel(Long joinId, Long categoryId, Long groupId) {
        this.joinId = joinId;
        this.categoryId = categoryId;
        this.groupId = groupId;
    }

    public CategoryGroupRel() {
    }

    public Long getJoinId() {
        return this.joinId;
    }

    public void setJoinId(Long joinId) {
        this.joinId = joinId;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    /**
     * Changes only the id. The held group object and its resolved key stay as they were, so they
     * can disagree with the new id.
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }


}
