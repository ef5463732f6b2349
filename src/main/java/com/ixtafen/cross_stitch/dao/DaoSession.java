/*
 * Builds one set of DAOs per session from the master's shared config map. Each config is cloned
 * before its identity scope is set, so sessions do not share an entity cache. Each DAO is then
 * created on its own config and registered under its entity class, so the session's generic entity
 * calls can route to it. The getters return those fixed DAOs.
 */
package com.ixtafen.cross_stitch.dao;

import com.ixtafen.cross_stitch.entity.CategoryEntry;
import com.ixtafen.cross_stitch.entity.CategoryGroupRel;
import com.ixtafen.cross_stitch.entity.ItemInfo;
import com.ixtafen.cross_stitch.entity.LocalizedText;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.StitchPattern;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.entity.WorkRecord;
import com.ixtafen.cross_stitch.entity.WorkRef;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope for
     * its table.
     */
    private final DaoConfig categoryConfig;
    private final DaoConfig categoryGroupConfig;
    private final DaoConfig crossStitchConfig;
    private final DaoConfig downloadTaskConfig;
    private final DaoConfig galleryConfig;
    private final DaoConfig groupConfig;
    private final DaoConfig groupWorkConfig;
    private final DaoConfig inviteLinkConfig;
    private final DaoConfig workConfig;

    /**
     * Created once in the constructor and returned unchanged by the getters below.
     */
    private final CategoryDao categoryDao;
    private final CategoryGroupDao categoryGroupDao;
    private final CrossStitchDao crossStitchDao;
    private final DownloadTaskDao downloadTaskDao;
    private final GalleryDao galleryDao;
    private final GroupDao groupDao;
    private final GroupWorkDao groupWorkDao;
    private final InviteLinkDao inviteLinkDao;
    private final WorkDao workDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class the master never registered, so clone would throw
        // NullPointerException here; cloning keeps initIdentityScope from altering the master's
        // shared config.
        categoryConfig = daoConfigMap.get(CategoryDao.class).clone();
        // With IdentityScopeType.Session the table gets an entity cache keyed by id;
        // IdentityScopeType.None leaves caching off.
        categoryConfig.initIdentityScope(type);

        categoryGroupConfig = daoConfigMap.get(CategoryGroupDao.class).clone();
        categoryGroupConfig.initIdentityScope(type);

        crossStitchConfig = daoConfigMap.get(CrossStitchDao.class).clone();
        crossStitchConfig.initIdentityScope(type);

        downloadTaskConfig = daoConfigMap.get(DownloadTaskDao.class).clone();
        downloadTaskConfig.initIdentityScope(type);

        galleryConfig = daoConfigMap.get(GalleryDao.class).clone();
        galleryConfig.initIdentityScope(type);

        groupConfig = daoConfigMap.get(GroupDao.class).clone();
        groupConfig.initIdentityScope(type);

        groupWorkConfig = daoConfigMap.get(GroupWorkDao.class).clone();
        groupWorkConfig.initIdentityScope(type);

        inviteLinkConfig = daoConfigMap.get(InviteLinkDao.class).clone();
        inviteLinkConfig.initIdentityScope(type);

        workConfig = daoConfigMap.get(WorkDao.class).clone();
        workConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have a scope, because each DAO takes its
        // identity scope from the config it is given.
        categoryDao = new CategoryDao(categoryConfig, this);
        categoryGroupDao = new CategoryGroupDao(categoryGroupConfig, this);
        crossStitchDao = new CrossStitchDao(crossStitchConfig, this);
        downloadTaskDao = new DownloadTaskDao(downloadTaskConfig, this);
        galleryDao = new GalleryDao(galleryConfig, this);
        groupDao = new GroupDao(groupConfig, this);
        groupWorkDao = new GroupWorkDao(groupWorkConfig, this);
        inviteLinkDao = new InviteLinkDao(inviteLinkConfig, this);
        workDao = new WorkDao(workConfig, this);

        // Each entity class maps to exactly one DAO, and this pairing decides which table a
        // generic insert or load of that class uses; for example a LocalizedText goes to
        // InviteLinkDao and so to t_invite_link.
        registerDao(CategoryEntry.class, categoryDao);
        registerDao(CategoryGroupRel.class, categoryGroupDao);
        registerDao(StitchPattern.class, crossStitchDao);
        registerDao(WorkRecord.class, downloadTaskDao);
        registerDao(ItemInfo.class, galleryDao);
        registerDao(PatternCategory.class, groupDao);
        registerDao(WorkRef.class, groupWorkDao);
        registerDao(LocalizedText.class, inviteLinkDao);
        registerDao(WorkDetail.class, workDao);
    }

    /**
     * Returns the same instance on every call for this session.
     */
    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public CategoryGroupDao getCategoryGroupDao() {
        return categoryGroupDao;
    }

    public CrossStitchDao getCrossStitchDao() {
        return crossStitchDao;
    }

    public DownloadTaskDao getDownloadTaskDao() {
        return downloadTaskDao;
    }

    public GalleryDao getGalleryDao() {
        return galleryDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupWorkDao getGroupWorkDao() {
        return groupWorkDao;
    }

    public InviteLinkDao getInviteLinkDao() {
        return inviteLinkDao;
    }

    public WorkDao getWorkDao() {
        return workDao;
    }

}
