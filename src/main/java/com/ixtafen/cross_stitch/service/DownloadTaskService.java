/*
 * Inserts, loads and deletes WorkRecord rows through the DownloadTaskDao of the application's
 * shared session.
 */
package com.ixtafen.cross_stitch.service;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.dao.DownloadTaskDao;
import com.ixtafen.cross_stitch.entity.WorkRecord;

public class DownloadTaskService {
  private DownloadTaskDao downloadTaskDao;

  public DownloadTaskService() {
    final DaoSession session = CrossStitchApplication.getInstance().getDaoSession();
    downloadTaskDao = session.getDownloadTaskDao();
  }

  public WorkRecord loadDownloadTask(long id) {
    return downloadTaskDao.load(id);
  }

  /**
   * Returns the key assigned to the new row, the value loadDownloadTask expects.
   */
  public long insertDownloadTask(WorkRecord entity) {
    return downloadTaskDao.insert(entity);
  }
  
  /**
   * Removes the row whose key the entity carries.
   */
  public void deleteDownloadTask(WorkRecord entity) {
    downloadTaskDao.delete(entity);
  }
}
