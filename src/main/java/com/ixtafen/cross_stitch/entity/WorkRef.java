package com.ixtafen.cross_stitch.entity;

import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.dao.GroupWorkDao;

import org.greenrobot.greendao.DaoException;

/**
 * Join entity between a work and its group. Both to-one relations are loaded lazily
 * through the DAO session.
 */
public class WorkRef {

    private Long id;

    private Long groupId;

    private Long workId;

    private WorkDetail work;

    private PatternCategory group;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupWorkDao myDao;

    private transient Long work__resolvedKey;

    private transient Long group__resolvedKey;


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
    public WorkDetail getWork() {
        Long __key = this.workId;
        // Reloads whenever the cached key is unset or differs from workId. A null workId leaves
        // the key null, so every call goes back to the DAO.
        if (work__resolvedKey == null
                || !work__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, and only the field update is synchronized, so two
            // threads may both load.
            WorkDetail workNew = daoSession.getWorkDao().load(__key);
            synchronized (this) {
                work = workNew;
                work__resolvedKey = __key;
            }
        }
        return work;
    }

    public void setWork(WorkDetail work) {
        synchronized (this) {
            this.work = work;
            // Copies the work's id into workId and the resolved key, so the next getWork returns
            // this object without loading.
            workId = work == null ? null : work.getId();
            work__resolvedKey = workId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PatternCategory getGroup() {
        Long __key = this.groupId;
        // Same rule as getWork: the cache is valid only while the resolved key equals groupId.
        if (group__resolvedKey == null
                || !group__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PatternCategory groupNew = daoSession.getGroupDao().load(__key);
            synchronized (this) {
                group = groupNew;
                group__resolvedKey = __key;
            }
        }
        return group;
    }

    public void setGroup(PatternCategory group) {
        synchronized (this) {
            this.group = group;
            groupId = group == null ? null : group.getGroupId();
            group__resolvedKey = groupId;
        }
    }


    /**
     * Null detaches the entity, after which delete, getWork and getGroup throw.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGroupWorkDao() : null;
    }

    public WorkRef(Long id, Long groupId, Long workId) {
        this.id = id;
        this.groupId = groupId;
        this.workId = workId;
    }

    public WorkRef() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWorkId() {
        return this.workId;
    }

    /**
     * A new id no longer matches the resolved key, so the next getWork reloads.
     */
    public void setWorkId(Long workId) {
        this.workId = workId;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
