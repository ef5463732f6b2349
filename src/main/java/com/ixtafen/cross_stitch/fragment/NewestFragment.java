/*
 * A CategoryFragment that differs only in its data source: it lists the visible groups from
 * GroupService instead of one category's groups.
 */
package com.ixtafen.cross_stitch.fragment;

import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.service.GroupService;

import java.util.List;

/**
 * The first home tab: every group released so far, newest first.
 */
public class NewestFragment extends CategoryFragment {

    /**
     * This is called on view creation and on refresh, so this tab reloads the same way as a
     * category tab.
     */
    @Override
    protected List<PatternCategory> loadGroups() {
        return new GroupService().listVisibleGroups();
    }
}
