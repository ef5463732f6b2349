package com.ixtafen.cross_stitch.service;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.dao.InviteLinkDao;
import com.ixtafen.cross_stitch.entity.LocalizedText;

/**
 * Wrapper over InviteLinkDao for LocalizedText rows.
 */
public class InviteLinkService {

  private InviteLinkDao dao;

  public InviteLinkService() {
    final DaoSession session = CrossStitchApplication.getInstance().getDaoSession();
    dao = session.getInviteLinkDao();
  }

  public void insertInviteLink(LocalizedText link) {
    dao.insert(link);
  }

  public void updateInviteLink(LocalizedText link) {
    dao.update(link);
  }

  /**
   * Matches the url column exactly. Returns null when nothing matches, and only the first row when
   * several do.
   */
  public LocalizedText findInviteLink(String urlKey) {
    return dao.queryBuilder()
        .where(InviteLinkDao.Properties.link.eq(urlKey))
        .limit(1)
        .unique();
  }
}
