/*
 * Builds the home page's tabs once, in setupViews: a NewestFragment first, then one
 * CategoryFragment per category. Fragments, titles and ids are kept in parallel lists that the
 * pager adapter and the tab bar read. Each new tab first looks for a fragment the child
 * FragmentManager restored at that position, so the references held here point at the fragments
 * actually shown. Other screens reach the tabs through the getters, addCategory and onSubscribed.
 */
package com.ixtafen.cross_stitch.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.entity.CategoryEntry;
import com.ixtafen.cross_stitch.pager.TabPagerAdapter;
import com.ixtafen.cross_stitch.service.CategoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home page: a tab of the newest groups and a tab for each category.
 */
public class MainFragment extends BaseFragment {

    private ViewPager pager;
    private TabLayout tabs;
    private TabPagerAdapter adapter;
    /**
     * fragments and titles share indexes: entry i is the page and tab label at position i. The
     * newest tab is at 0, so a category's tab position is one more than its index in categoryIds.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Long> categoryIds = new ArrayList<>();
    private final Map<Long, CategoryFragment> categoryFragments = new HashMap<>();
    private NewestFragment newestFragment;

    @Override
    public View createView() {
        View view = inflater.inflate(R.layout.fragment_main, null);
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        tabs = (TabLayout) view.findViewById(R.id.tab_layout);
        return view;
    }

    @Override
    public void setupViews() {
        // onScreen must run before the fragment is added to the list, because the list's current
        // size is taken as the new page's position.
        newestFragment = onScreen(new NewestFragment());
        fragments.add(newestFragment);
        titles.add(getString(R.string.newest));
        for (CategoryEntry category : new CategoryService().listCategories()) {
            addTab(category);
        }
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void updateTitle() {
        toolbar.setTitle(R.string.app_name);
    }

    private void addTab(CategoryEntry category) {
        CategoryFragment fragment = onScreen(CategoryFragment.newInstance(category.getCategoryId()));
        categoryIds.add(category.getCategoryId());
        categoryFragments.put(category.getCategoryId(), fragment);
        fragments.add(fragment);
        titles.add(category.getLocalizedName(getContext()));
    }

    /**
     * The next page's fragment: after a rebuild the pager shows the one that the child
     * FragmentManager restored under the pager's tag for that page, so that one is kept.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T onScreen(T fresh) {
        // The position is fragments.size(), the index the next page will take; the second category
        // tab, for example, is looked up at position 2. The tag follows the
        // "android:switcher:<pager id>:<position>" form used by the pager's adapter.
        Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + fragments.size());
        return restored != null ? (T) restored : fresh;
    }

    /** Adds a tab for a category that has just arrived, unless it has one. */
    public void addCategory(long categoryId) {
        // The map makes repeated calls for the same category harmless, and an id for which no
        // category loads adds nothing.
        if (categoryFragments.containsKey(categoryId)) {
            return;
        }
        CategoryEntry category = new CategoryService().loadCategory(categoryId);
        if (category != null) {
            addTab(category);
            // New tabs are always appended after the existing ones.
            adapter.notifyDataSetChanged();
        }
    }

    /** The categories' ids in tab order. */
    public List<Long> getCategoryIds() {
        return categoryIds;
    }

    public CategoryFragment getCategoryFragment(long categoryId) {
        return categoryFragments.get(categoryId);
    }

    public NewestFragment getNewestFragment() {
        return newestFragment;
    }

    /** The category page on screen, or null. */
    public CategoryFragment getSizeFragment() {
        // Returns null before the pager is built. On the first tab it returns the NewestFragment,
        // which is also a CategoryFragment.
        Fragment current = pager == null || fragments.isEmpty() ? null : fragments.get(pager.getCurrentItem());
        return current instanceof CategoryFragment ? (CategoryFragment) current : null;
    }

    /** A subscription unlocks every group: the pages drop their locks. */
    public void onSubscribed() {
        for (Fragment fragment : fragments) {
            // Pages not yet added have no adapter and will load fresh groups when created, so only
            // added pages refresh. The cast holds because every page here is a CategoryFragment or
            // a subclass of it.
            if (fragment.isAdded()) {
                ((CategoryFragment) fragment).refresh();
            }
        }
    }
}
