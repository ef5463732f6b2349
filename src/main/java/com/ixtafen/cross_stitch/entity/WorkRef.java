package com.ixtafen.cross_stitch.entity;

import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.dao.GroupWorkDao;

import org.greenrobot.greendao.DaoException;

/**
 * Join entity between a work and a pattern category. Both to-one relations are loaded lazily
 * through the DAO session.
 */
public class WorkRef {

    private Long refId;

    private Long categoryId;

    private Long groupId;

    private WorkDetail group;

    private PatternCategory category;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupWorkDao myDao;

    private transient Long group__resolvedKey;

    private transient Long category__resolvedKey;


    /**
     * Only works while attached to a DAO session; otherwise it throws DaoException.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** To-one relationship, resolved on first access. */
    public WorkDetail getGroup() {
        Long __key = this.groupId;
        // Reloads whenever the cached key is unset or differs from groupId. A null groupId leaves
        // the key null, so every call goes back to the DAO.
        if (group__resolvedKey == null
                || !group__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, and only the field update is synchronized, so two
            // threads may both load.
            WorkDetail groupNew = daoSession.getWorkDao().load(__key);
            synchronized (this) {
                group = groupNew;
                group__resolvedKey = __key;
            }
        }
        return group;
    }

    public void setGroup(WorkDetail group) {
        synchronized (this) {
            this.group = group;
            // Copies the work's id into groupId and the resolved key, so the next getGroup returns this
            // object without loading.
            groupId = group == null ? null : group.getId();
            group__resolvedKey = groupId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PatternCategory getCategory() {
        Long __key = this.categoryId;
        // Same rule as getGroup: the cache is valid only while the resolved key equals categoryId.
        if (category__resolvedKey == null
                || !category__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PatternCategory categoryNew = daoSession.getGroupDao().load(__key);
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    public void setCategory(PatternCategory category) {
        synchronized (this) {
            this.category = category;
            categoryId = category == null ? null : category.getGroupId();
            category__resolvedKey = categoryId;
        }
    }


    /**
     * Null detaches the entity, after which delete, getGroup and getCategory throw.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGroupWorkDao() : null;
    }

    public WorkRef(Long refId, Long categoryId, Long groupId) {
        this.refId = refId;
        this.categoryId = categoryId;
        this.groupId = groupId;
    }

    public WorkRef() {
    }

    public Long getRefId() {
        return this.refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    /**
     * A new id no longer matches the resolved key, so the next getGroup reloads.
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
