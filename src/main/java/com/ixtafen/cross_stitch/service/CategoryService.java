/*
 * Stores and looks up categories, each identified by its group type, and finds which categories
 * currently have groups. findOrMergeCategory is the lookup the save path relies on. It returns the
 * single category of a type, or first folds duplicates into one, so saveCategory updates that row
 * instead of inserting another. listCategories narrows the category table to the ids from
 * queryCategoryIds, which joins category-group links to groups whose day number is not after
 * today. All DAOs come from the application's shared session, taken at construction.
 */
package com.ixtafen.cross_stitch.service;

import android.database.Cursor;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.dao.CategoryDao;
import com.ixtafen.cross_stitch.dao.CategoryGroupDao;
import com.ixtafen.cross_stitch.dao.DaoSession;
import com.ixtafen.cross_stitch.dao.GroupDao;
import com.ixtafen.cross_stitch.dao.GroupWorkDao;
import com.ixtafen.cross_stitch.dao.WorkDao;
import com.ixtafen.cross_stitch.entity.CategoryEntry;
import com.ixtafen.cross_stitch.entity.CategoryGroupRel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.DaoException;

/**
 * Provides methods to work with data Categories.
 */
public class CategoryService {
  private CategoryDao categoryDao;
  private CategoryGroupDao categoryGroupDao;
  private GroupDao groupDao;
  private GroupWorkDao groupWorkDao;
  private WorkDao workDao;

  public CategoryService() {
    final DaoSession session = CrossStitchApplication.getInstance().getDaoSession();
    categoryDao = session.getCategoryDao();
    categoryGroupDao = session.getCategoryGroupDao();
    groupDao = session.getGroupDao();
    groupWorkDao = session.getGroupWorkDao();
    workDao = session.getWorkDao();
  }

  public CategoryEntry loadCategory(long categoryId) {
    return categoryDao.load(categoryId);
  }

  /**
   * Returns null when no category has the type. greenDAO's unique() throws DaoException when
   * several rows match, and that starts the merge. Example: with three categories of type 2, the
   * first is kept, the links of the second and third are repointed to it, and those two rows are
   * deleted.
   */
  public CategoryEntry findOrMergeCategory(int type) {
    CategoryEntry category;
    try {
      category = categoryDao.queryBuilder()
          .where(CategoryDao.Properties.GroupType.eq(type))
          .unique();
    } catch (DaoException e) {
      // More than one category has this type: keep the first, move the others' links to it and delete them.
      final List<CategoryEntry> duplicateCategories = categoryDao.queryBuilder()
          .where(CategoryDao.Properties.GroupType.eq(type))
          .list();
      category = duplicateCategories.get(0);
      for (int i = 1; i < duplicateCategories.size(); i++) {
        final CategoryEntry duplicateCategory = duplicateCategories.get(i);
        final List<CategoryGroupRel> rels = categoryGroupDao.queryBuilder()
                .where(CategoryGroupDao.Properties.CategoryId.eq(duplicateCategory.getCategoryId()))
                .list();
        for (CategoryGroupRel rel : rels) {
          rel.setCategory(category);
        }
        categoryGroupDao.updateInTx(rels);
        categoryDao.delete(duplicateCategory);
      }
    }
    return category;
  }

  public long saveCategory(CategoryEntry category) {
    long id;
    // Because the lookup merges duplicates, at most one row of this type remains to update. The
    // passed entity is inserted, and its new key returned, only when no row exists.
    final CategoryEntry old = findOrMergeCategory(category.getGroupType());
    if (old != null) {
      old.setGroupType(category.getGroupType());
      categoryDao.update(old);
      id = old.getCategoryId();
    } else {
      id = categoryDao.insert(category);
    }
    return id;
  }

  public List<CategoryEntry> listCategories() {
    final Set<Integer> ids = queryCategoryIds();
    return categoryDao.queryBuilder()
        .where(CategoryDao.Properties.Id.in(ids))
        .orderAsc(CategoryDao.Properties.GroupType)
        .list();
  }


  /**
   * Query the ids of all categories which have at least one group dated no later than today.
   *
   * @return a set of category ids.
   */
  public Set<Integer> queryCategoryIds() {
    // The bound value is the current UTC day count, milliseconds divided by 86,400,000; for
    // example 1,700,000,000,000 ms gives 19675. The group by makes each category id appear once.
    final Cursor cursor = categoryGroupDao.getDatabase().rawQuery(
        "select tcg.category_id from t_category_group tcg, t_group tg where tg.[_id]=tcg.[group_id] and tg.date<=? group by tcg.[category_id] ",
        new String[]{"" + System.currentTimeMillis() / 86400000L });
    final Set<Integer> set = new HashSet<Integer>();
    while (cursor.moveToNext()) {
      set.add(cursor.getInt(0));
    }
    cursor.close();

    return set;
  }

}
