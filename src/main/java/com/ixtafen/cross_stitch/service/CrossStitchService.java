/*
 * Thin wrapper that inserts, updates, loads and deletes StitchPattern rows through the session's
 * CrossStitchDao, with no checks of its own.
 */
package com.ixtafen.cross_stitch.service;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.dao.CrossStitchDao;
import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.entity.StitchPattern;

public class CrossStitchService {
  private CrossStitchDao crossStitchDao;

  public CrossStitchService() {
    final DaoSession session = CrossStitchApplication.getInstance().getDaoSession();
    crossStitchDao = session.getCrossStitchDao();
  }

  /**
   * Returns the row key assigned by the insert, which loadCrossStitch and deleteCrossStitch
   * accept.
   */
  public long insertCrossStitch(StitchPattern entity) {
    return crossStitchDao.insert(entity);
  }
  
  public void updateCrossStitch(StitchPattern entity) {
    crossStitchDao.update(entity);
  }
  
  public StitchPattern loadCrossStitch(long id) {
    return crossStitchDao.load(id);
  }
  
  /**
   * Deletes by key alone, so no entity has to be loaded first.
   */
  public void deleteCrossStitch(long id) {
    crossStitchDao.deleteByKey(id);
  }
}
