/*
 * Maps a drawer page number to its fragment tag and to a new page fragment for the main screen.
 */
package com.ixtafen.cross_stitch.fragment;

/**
 * The pages of the main screen, by the drawer's page number: 0 home, 1 gallery.
 */
public class FragmentRegistry {

    public static final String[] tags = {"main_fragment", "gallery_fragment"};
    public static final int[] pageIndices = {0, 1};

    public static BaseFragment createFragment(int page) {
        // Any number other than 1 gives the home page.
        return page == 1 ? new GalleryFragment() : new MainFragment();
    }
}
