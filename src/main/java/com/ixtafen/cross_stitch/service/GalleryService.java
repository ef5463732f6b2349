/*
 * Keeps gallery entries as ItemInfo rows. New items are inserted and listed newest key first, and
 * single items are looked up or changed by their item id rather than by their own key.
 */
package com.ixtafen.cross_stitch.service;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.dao.GalleryDao;
import com.ixtafen.cross_stitch.entity.ItemInfo;

import java.util.List;

public class GalleryService {
  private GalleryDao galleryDao;

  public GalleryService() {
    final DaoSession session = CrossStitchApplication.getInstance().getDaoSession();
    galleryDao = session.getGalleryDao();
  }

  public long insertGalleryItem(ItemInfo entity) {
    return galleryDao.insert(entity);
  }
  
  /**
   * Descending key order puts the most recently inserted items first.
   */
  public List<ItemInfo> listGalleryItems() {
    return galleryDao.queryBuilder()
        .orderDesc(GalleryDao.Properties.Id)
        .list();
  }
  
  public void deleteGalleryItem(ItemInfo item) {
    galleryDao.delete(item);
  }

  /**
   * Matches on item id and returns null when no row has it. limit(1) keeps unique() from throwing
   * when several rows do.
   */
  public ItemInfo loadGalleryItem(long id) {
    return galleryDao.queryBuilder()
        .where(GalleryDao.Properties.ItemId.eq(id))
        .limit(1)
        .unique();
  }

  /**
   * Sets the type code of the item with this item id to 1; a work with no gallery item is skipped.
   */
  public void hideGalleryItem(long id) {
    ItemInfo item = galleryDao.queryBuilder().where(GalleryDao.Properties.ItemId.eq(id)).limit(1).unique();
    if (item == null) return;
    item.setCoinsClaimed(1);
    galleryDao.update(item);
  }
}
