/*
 * Manages pattern groups, their links to categories and works, and their enable flags.
 * findOrMergeGroup is the shared lookup by group type: saveGroup, addGroupToCategory and
 * loadDefaultGroup (type 0) all go through it. When several groups share a type, it moves their
 * category links and work links onto the first one and deletes the rest. Listing methods compare
 * each group's day number with today, either through a raw join on t_category_group or through the
 * query builder. queryEnabledGroupIds reads the enable flag and markGroupsVisible sets it, both
 * keyed by group type.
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
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.WorkRef;
import com.ixtafen.cross_stitch.util.DateUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.DaoException;

/**
 * GroupService is for the database operations.
 */
public class GroupService {
  private CategoryDao categoryDao;
  private CategoryGroupDao categoryGroupDao;
  private GroupDao groupDao;
  private GroupWorkDao groupWorkDao;
  private WorkDao workDao;

  public GroupService() {
    final DaoSession session = CrossStitchApplication.getInstance().getDaoSession();
    categoryDao = session.getCategoryDao();
    categoryGroupDao = session.getCategoryGroupDao();
    groupDao = session.getGroupDao();
    groupWorkDao = session.getGroupWorkDao();
    workDao = session.getWorkDao();
  }

  public PatternCategory loadGroup(long id) {
    return groupDao.load(id);
  }

  /**
   * Returns null when no group has the type. A DaoException from unique() signals duplicates and
   * starts the merge.
   */
  public PatternCategory findOrMergeGroup(int type) {
    PatternCategory group;
    try {
      group = groupDao.queryBuilder()
          .where(GroupDao.Properties.GroupType.eq(type))
          .unique();
    } catch (DaoException e) {
      // More than one group has this type: merge the others into the first one and delete them.
      final List<PatternCategory> duplicateGroups = groupDao.queryBuilder()
          .where(GroupDao.Properties.GroupType.eq(type))
          .list();
      group = duplicateGroups.get(0);
      // These values are collected across the duplicates and written to the surviving group once,
      // after the loop.
      int columnCount = group.getEnable();
      String description = group.getCoverPath();
      for (int i = 1; i < duplicateGroups.size(); i++) {
        PatternCategory duplicateGroup = duplicateGroups.get(i);
        final List<CategoryGroupRel> rels = categoryGroupDao.queryBuilder()
            .where(CategoryGroupDao.Properties.GroupId.eq(duplicateGroup.getGroupId()))
            .list();
        for (CategoryGroupRel rel : rels) {
          rel.setGroup(group);
        }
        categoryGroupDao.updateInTx(rels);
        final List<WorkRef> groupWorks = groupWorkDao.queryBuilder()
            .where(GroupWorkDao.Properties.GroupId.eq(duplicateGroup.getGroupId()))
            .list();
        for (WorkRef groupWork : groupWorks) {
          groupWork.setGroup(group);
        }
        groupWorkDao.updateInTx(groupWorks);
        categoryGroupDao.updateInTx(rels);
        // Bitwise OR, so the merged group is enabled if any duplicate was: 0 | 1 gives 1.
        columnCount |= duplicateGroup.getEnable();
        description = (description.startsWith("gs://") && !duplicateGroup.getCoverPath().startsWith("gs://")) ? duplicateGroup.getCoverPath() : description;
        groupDao.delete(duplicateGroup);
      }
      group.setCoverPath(description);
      group.setEnable(columnCount);
      groupDao.update(group);
      // Reloaded so the caller gets the row as stored after the update.
      group = groupDao.load(group.getGroupId());
    }
    return group;
  }

  public long saveGroup(PatternCategory group) {
    long id;
    // When a group of this type exists, its key is returned. The passed group is inserted only
    // when none exists.
    final PatternCategory old = findOrMergeGroup(group.getGroupType());
    if (old != null) {
      groupDao.update(old);
      id = old.getGroupId();
    } else {
      id = groupDao.insert(group);
    }
    return id;
  }

  public long addGroupToCategory(PatternCategory group, long categoryId) {
    long id = saveGroup(group);
    // Loads the stored row by the returned key, which may belong to an existing group rather than
    // the argument. This way the link points at the persisted group.
    group = groupDao.load(id);
    final CategoryEntry category = categoryDao.load(categoryId);
    final CategoryGroupRel rel = new CategoryGroupRel();
    rel.setCategory(category);
    rel.setGroup(group);
    // A new link row is inserted on every call, whether or not the pair was already linked.
    categoryGroupDao.insert(rel);

    return id;
  }

  public List<PatternCategory> listGroupsByCategory(long categoryId) {
    // query group ids by the given category id.
    final Cursor cursor = categoryDao.getDatabase().rawQuery(
        "select tcg.group_id from t_category_group tcg, t_group tg where tg.[_id]=tcg.[group_id] and tg.date<=? and tcg.category_id=? ",
        new String[]{"" + System.currentTimeMillis() / 86400000L, "" + categoryId});
    // The date bound is the current UTC day count, as in the category query. The set holds each
    // matching group id once; the second query then loads those groups and sorts them by type.
    final Set<Integer> set = new HashSet<Integer>();
    while (cursor.moveToNext()) {
      set.add(cursor.getInt(0));
    }
    cursor.close();

    return groupDao.queryBuilder()
        .where(GroupDao.Properties.Id.in(set))
        .orderAsc(GroupDao.Properties.GroupType)
        .list();
  }

  public List<PatternCategory> listVisibleGroups() {
    // gt(0) excludes type 0, so the group that loadDefaultGroup returns never appears here;
    // results come highest type first.
    int today = DateUtils.toDays(System.currentTimeMillis());
    return groupDao.queryBuilder()
        .where(GroupDao.Properties.GroupType.gt(0),
            GroupDao.Properties.Date.le(today))
        .orderDesc(GroupDao.Properties.GroupType)
        .list();
  }

  public PatternCategory loadDefaultGroup() {
    // Merges any duplicates of type 0 as a side effect, and returns null if no such group exists.
    return findOrMergeGroup(0);
  }

  public void updateGroup(PatternCategory group) {
    groupDao.update(group);
  }

  public void markWorksEnabledInGroup(long groupId) {
    // Updates the works through a subquery on the link table in one SQL statement, so no work
    // entities are loaded.
    groupDao.getDatabase().execSQL("update t_work set enable=1 where _id in (select work_id from t_group_work where group_id=?)", new Object[]{groupId});
  }

  /**
   * Query the types of all groups whose enable flag is 1.
   *
   * @return a set of group types.
   */
  public Set<Integer> queryEnabledGroupIds() {
    // Returns group types rather than keys, the same kind of values that markGroupsVisible
    // accepts.
    final List<PatternCategory> list = groupDao.queryBuilder().where(GroupDao.Properties.Enable.eq(1)).list();
    Set<Integer> set = new HashSet<Integer>();
    for (PatternCategory group : list) {
      set.add(group.getGroupType());
    }

    return set;
  }

  /**
   * Query all the group unique ids.
   *
   * @return a set of unique ids.
   */
  public Set<Integer> queryGroupUniqueIds() {
    // Reads the UNIQUEID column of every group; repeated values collapse in the set.
    final Cursor cursor = categoryGroupDao.getDatabase().rawQuery(
        "select UNIQUEID from t_group ",
        null);
    final Set<Integer> set = new HashSet<Integer>();
    while (cursor.moveToNext()) {
      set.add(cursor.getInt(0));
    }
    // Do not forget to close the cursor
    cursor.close();

    return set;
  }

  public void markGroupsVisible(Set<Integer> set) {
    // Each matching group is updated with its own call, outside a transaction.
    List<PatternCategory> groups = groupDao.queryBuilder().where(GroupDao.Properties.GroupType.in(set)).list();
    for (PatternCategory group : groups) {
      group.setEnable(1);
      groupDao.update(group);
    }
  }

  // Deletes the "My work" group together with its group-work links.
  public void deleteMyWorkGroup() {
    // Only the first group named exactly "My work" is removed. Its work links are deleted one at a
    // time before the group itself, so no link is left holding the group's id.
    PatternCategory group = groupDao.queryBuilder()
        .where(GroupDao.Properties.Name.eq("My work"))
        .limit(1)
        .unique();

    if (group != null) {
      final List<WorkRef> groupWorkList = groupWorkDao.queryBuilder()
          .where(GroupWorkDao.Properties.GroupId.eq(group.getGroupId()))
          .list();
      for (int i = 0; i < groupWorkList.size(); i++) {
        groupWorkDao.delete(groupWorkList.get(i));
      }

      groupDao.delete(group);
    }
  }

}
