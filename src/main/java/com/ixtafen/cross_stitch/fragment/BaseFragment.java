/*
 * Base class for the main screen's pages. onCreateView stores the inflater and finds the
 * activity's toolbar before calling createView. onViewCreated then runs setupViews and sets the
 * title if the page is visible, and onHiddenChanged sets the title again each time the page is
 * shown. Back presses go through handleBackPressed, which checks allowsBack before onBackPressed.
 */
package com.ixtafen.cross_stitch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.cross_stitch.R;

/**
 * A page of the main screen. Pages are switched by hiding and showing them, so the title is set
 * whenever a page becomes visible.
 */
public abstract class BaseFragment extends Fragment {

    /** The host that switches pages. */
    public interface FragmentCallback {
        void onMenuSelected(int page);
    }

    protected FragmentCallback callback;
    protected LayoutInflater inflater;
    /** The host activity's toolbar. */
    protected Toolbar toolbar;

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is stored before createView runs, because subclasses inflate their layout with this
        // field.
        this.inflater = inflater;
        // The host activity must contain a view with the id tool_bar. Since the lookup happens
        // here, toolbar is null until the view has been created.
        toolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
        return createView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        if (!isHidden()) {
            updateTitle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateTitle();
        }
    }

    public abstract View createView();

    public void setupViews() {
    }

    public void updateTitle() {
    }

    /** True when Back was used by this page. */
    public boolean handleBackPressed() {
        // With the default allowsBack of false, onBackPressed is never reached, so a page must
        // override both methods to take Back.
        return allowsBack() && onBackPressed();
    }

    protected boolean allowsBack() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }
}
