/*
 * Stand-in for the MultiImageSelector library (outside UI code that no registry serves): a small
 * working replacement whose builder opens MultiImageSelectorActivity for a result.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {

    public static final String EXTRA_RESULT = MultiImageSelectorActivity.EXTRA_RESULT;

    private boolean showCamera = true;
    private int maxCount = 9;
    private boolean single;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        maxCount = count;
        return this;
    }

    public MultiImageSelector single() {
        single = true;
        return this;
    }

    /**
     * start never passes showCamera on, so this picker never offers the camera entry the library
     * can show.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, single ? 1 : maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
