/*
 * Manages WorkDetail rows and their links to groups, which are WorkRef rows in the group-work
 * table. The DAOs are field initializers, taken from the application session when the service is
 * created. Works are selected by owner (uniqueid), by a positive or non-zero time, or by enable
 * flag. Deleting a work first removes its group links, and insertWorkInGroup writes the work
 * before its link. resizeLargeWorkImages rewrites stored sizes from decoded bitmaps.
 */
package com.ixtafen.cross_stitch.service;

import android.graphics.Bitmap;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.dao.GroupDao;
import com.ixtafen.cross_stitch.dao.GroupWorkDao;
import com.ixtafen.cross_stitch.dao.WorkDao;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.entity.WorkRef;
import com.ixtafen.cross_stitch.util.AlbumSaver;

import java.util.ArrayList;
import java.util.List;

/**
 * WorkService is for the database operations.
 */
public class WorkService {
  private static String TAG = "WorkService";

  private DaoSession daoSession = CrossStitchApplication.getInstance().getDaoSession();
  private WorkDao workDao = daoSession.getWorkDao();
  private GroupDao groupDao = daoSession.getGroupDao();
  private GroupWorkDao groupWorkDao = daoSession.getGroupWorkDao();

  public WorkDetail loadWork(long id) {
    return workDao.load(id);
  }

  public long insertWork(WorkDetail work) {
    return workDao.insert(work);
  }

  /**
   * On WorkRef, setGroup takes the group and setWork takes the work. The link is inserted
   * after the work so that the work's id is known.
   */
  public long insertWorkInGroup(WorkDetail work, long groupId) {
    long retId = workDao.insert(work);
    // Reloaded by the new key so the link refers to the stored work.
    work = workDao.load(retId);
    PatternCategory group = groupDao.load(groupId);
    WorkRef workGroup = new WorkRef();
    workGroup.setGroup(group);
    workGroup.setWork(work);
    groupWorkDao.insert(workGroup);
    return retId;
  }

  public void updateWork(WorkDetail work) {
    workDao.update(work);
  }

  public List<WorkDetail> listWorksInGroup(long groupId) {
    // The group must exist: a missing id leaves group null, and getGroupId then throws.
    PatternCategory group = groupDao.load(groupId);
    List<WorkDetail> works = new ArrayList<WorkDetail>();

    // Ordered by link key, so works come back in the order they were added to the group. getWork
    // resolves each link's work.
    final List<WorkRef> groupWorkList = groupWorkDao.queryBuilder()
        .where(GroupWorkDao.Properties.GroupId.eq(group.getGroupId()))
        .orderAsc(GroupWorkDao.Properties.Id)
        .list();
    for (int i = 0; i < groupWorkList.size(); i++) {
      works.add(groupWorkList.get(i).getWork());
    }

    return works;
  }

  public List<WorkDetail> listWorksByOwner(long uniqueId) {
    return workDao.queryBuilder()
        .where(WorkDao.Properties.uniqueid.eq(uniqueId))
        .list();
  }

  /**
   * Only works with a time above 0 are listed, newest first.
   */
  public List<WorkDetail> listPublishedWorks() {
    return workDao.queryBuilder()
        .where(WorkDao.Properties.time.gt(0))
        .orderDesc(WorkDao.Properties.time)
        .list();
  }

  public void deleteWorkById(long workId) {
    // Does the same link cleanup as deleteWork, but loads the work by key first and deletes the
    // links through the DAO.
    WorkDetail work = workDao.load(workId);
    final List<WorkRef> groupWorkList = groupWorkDao.queryBuilder()
        .where(GroupWorkDao.Properties.WorkId.eq(work.getId()))
        .list();
    for (int i = 0; i < groupWorkList.size(); i++) {
      groupWorkDao.delete(groupWorkList.get(i));
    }

    workDao.delete(work);
  }

  public void deleteWork(WorkDetail work) {
    // First delete the work's links to all the groups.
    final List<WorkRef> groupWorkList = groupWorkDao.queryBuilder()
        .where(GroupWorkDao.Properties.WorkId.eq(work.getId()))
        .list();
    for (int i = 0; i < groupWorkList.size(); i++) {
      // Deletes through the link entity itself; this works because rows returned by the query are
      // attached to the session.
      groupWorkList.get(i).delete();
    }

    // Then delete the work itself.
    workDao.delete(work);
  }

  public long countPublishedWorks() {
    // Counts any non-zero time, so negative times are counted here even though listPublishedWorks
    // leaves them out.
    return workDao.queryBuilder()
        .where(WorkDao.Properties.time.notEq(0))
        .count();
  }

  public void markWorksVisible(long uniqueId) {
    List<WorkDetail> works = workDao.queryBuilder().where(WorkDao.Properties.uniqueid.eq(uniqueId)).list();
    for (WorkDetail work : works) {
      work.setShared(1);
      workDao.update(work);
    }
  }

  public WorkDetail findLatestWork(long ownerId) {
    // Considers only the owner's enabled works and returns the one with the greatest time, or null
    // if there is none.
    return workDao.queryBuilder()
        .where(WorkDao.Properties.uniqueid.eq(ownerId), WorkDao.Properties.enable.eq(1))
        .orderDesc(WorkDao.Properties.time)
        .limit(1).unique();
  }

  public int findWorkGroupId(long workDetailId) {
    // When a work is in several groups, the link with the highest group key is used. The method
    // returns that group's type, or -1 if the work has no link.
    WorkRef workGroup = groupWorkDao.queryBuilder()
        .where(GroupWorkDao.Properties.WorkId.eq(workDetailId))
        .orderDesc(GroupWorkDao.Properties.GroupId)
        .limit(1)
        .unique();
    return workGroup != null ? workGroup.getGroup().getGroupType() : -1;
  }

  public void resizeLargeWorkImages() {
    // Each work wider than 200 gets the width and height of the bitmap decoded from its stored
    // pixels. All changed rows are written in one transaction at the end.
    List<WorkDetail> works = workDao.queryBuilder().where(WorkDao.Properties.width.gt(200)).list();
    for (int i = 0; i < works.size(); i++) {
      WorkDetail work = works.get(i);
      Bitmap bitmap = AlbumSaver.loadBitmap(work.getPixelsBitmap());
      work.setWidth(bitmap.getWidth());
      work.setHeight(bitmap.getHeight());
    }
    workDao.updateInTx(works);
  }
}
