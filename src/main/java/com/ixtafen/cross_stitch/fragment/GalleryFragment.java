/*
 * Shows saved gallery images as pages of a ViewPager, and lets the user tap a page to zoom it into
 * a full-size view with delete, save-to-album and share controls. The adapter binds each page and
 * registers the fragment as its click listener, which routes page taps into animateZoom. The
 * static currentPage and isZoomed fields keep the selected page and zoom state across fragment
 * instances, so setupViews can restore them without animating. A broadcast only raises needReload,
 * and the list is re-read on the next onResume. Deletion waits until the zoom-out animation ends,
 * then removes the file, the stored record and the page.
 */
package com.ixtafen.cross_stitch.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.activity.ShareActivity;
import com.ixtafen.cross_stitch.entity.ItemInfo;
import com.ixtafen.cross_stitch.service.GalleryService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.ImageLoader;
import com.ixtafen.cross_stitch.util.PermissionChecker;
import com.ixtafen.cross_stitch.widget.CardPageTransformer;

import java.io.File;
import java.util.List;

public class GalleryFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Static so the selected page survives recreation of the fragment; setupViews restores it with
     * setCurrentItem and reads items at this index, so it must stay within the item count.
     */
    public static int currentPage = 0;
    /**
     * True while the zoomed view is open; setupViews uses it to reopen the zoomed view directly at
     * full opacity.
     */
    public static boolean isZoomed;

    private ViewPager pager;
    private View emptyView;
    private List<ItemInfo> items;
    private ImageLoader imageLoader;
    private GalleryAdapter pagerAdapter;
    private ImageView sourceThumb;
    private ImageView zoomImage;
    private View maskView;
    private View controlView;
    private View shadowView;
    private ValueAnimator animator;
    /**
     * Set when the delete dialog is confirmed; the deletion itself runs at the end of the zoom-out
     * animation and then clears this flag.
     */
    private boolean deleteRequested = false;
    private BroadcastReceiver updateReceiver;
    /**
     * Holds the two most recent touch timestamps on the mask, oldest first, for the quick-tap
     * check.
     */
    private long[] tapTimes = new long[2];
    /**
     * Raised by UpdateReceiver and consumed by onResume, so a reload happens only once the
     * fragment is visible again.
     */
    private boolean needReload = false;

    private GalleryService repository;

    @Override
    protected boolean allowsBack() {
        return true;
    }

    @Override
    public View createView() {
        View contentView = inflater.inflate(R.layout.activity_gallery, null);
        pager = (ViewPager) contentView.findViewById(R.id.pager);
        emptyView = contentView.findViewById(R.id.no_stitch);
        zoomImage = (ImageView) contentView.findViewById(R.id.img);
        maskView = contentView.findViewById(R.id.mask);
        controlView = contentView.findViewById(R.id.control);
        shadowView = contentView.findViewById(R.id.shadow);

        contentView.findViewById(R.id.file_delete).setOnClickListener(this);
        contentView.findViewById(R.id.file_download).setOnClickListener(this);
        contentView.findViewById(R.id.file_share).setOnClickListener(this);

        // A quick tap on the mask (down and up within 200 ms) closes the zoomed image
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Shifts the older timestamp out before recording the new one. Example: down
                    // at 1000 ms and up at 1150 ms gives [1000, 1150]; 1000 >= 1150 - 200, so the
                    // view zooms out, while an up at 1300 ms would not.
                    System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                    tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                    tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                    if (tapTimes[0] >= SystemClock.uptimeMillis() - 200) {
                        animateZoom(false);
                    }
                }
                // Consuming every event keeps touches on the mask from reaching the pager
                // underneath.
                return true;
            }
        });
        return contentView;
    }

    @Override
    public void setupViews() {
        repository = new GalleryService();
        // An empty list leaves the "no stitch" view visible as laid out.
        items = repository.listGalleryItems();
        if (items.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
        }
        imageLoader = ImageLoader.getInstance();
        pager.setPageMargin(40);
        // Keeps up to three pages on each side of the current one bound, so nearby images are not
        // reloaded while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter = new GalleryAdapter());
        pager.addOnPageChangeListener(this);
        pager.setPageTransformer(false, new CardPageTransformer());
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Restores the page selected before the fragment was recreated.
        pager.setCurrentItem(currentPage);

        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cross.stitch.gallery_update_action");
        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(updateReceiver, filter);

        if (isZoomed) {
            zoomImage.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            controlView.setVisibility(View.VISIBLE);
            // Pages are usually not bound yet at this point, so the thumbnail reference can still
            // be null.
            if(sourceThumb != null)
                sourceThumb.setVisibility(View.INVISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            maskView.setAlpha(1);
            controlView.setAlpha(1);
            shadowView.setAlpha(1);
            // Uses the cached bitmap when there is one; otherwise a transparent placeholder is
            // shown while the loader fetches the original into the view.
            Bitmap bm = imageLoader.getBitmap(items.get(currentPage).getPath());
            if (bm != null) {
                zoomImage.setImageBitmap(bm);
            } else {
                zoomImage.setImageDrawable(new ColorDrawable(0));
                imageLoader.displayOriginal(items.get(currentPage).getPath(), zoomImage);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        currentPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The items check skips reloading before setupViews has created the repository and list.
        if(items != null && needReload) {
            items = repository.listGalleryItems();
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
            // list.
            pagerAdapter.notifyDataSetChanged();
            needReload = false;
            if (items.size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the zoomed view first; a second back switches to menu 0. Returning true
        // means the fragment always handles the key.
        if(zoomImage.getVisibility() == View.VISIBLE) {
            isZoomed = false;
            if(animator == null || !animator.isRunning()) {
                // Skipped while an animation is running, because animateZoom would return early
                // anyway.
                animateZoom(false);
            }
        } else {
            ((MainActivity)getActivity()).onMenuSelected(0);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(updateReceiver != null) {
            try {
                getActivity().unregisterReceiver(updateReceiver);
            } catch (Exception e) { }
            updateReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.delete_title);
                builder.setMessage(R.string.delete_msg);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is deferred: the view zooms out first and the page is removed
                        // in onAnimationEnd.
                        deleteRequested = true;
                        animateZoom(false);
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.file_download:
                if(PermissionChecker.checkWriteStoragePermission(getActivity())) {
                    // Saves the page the pager currently shows, not the static currentPage.
                    AlbumSaver.saveToAlbum(getContext(), items.get(pager.getCurrentItem()).getPath(), true);
                    Snackbar snackbar = Snackbar.make(getView(), R.string.save_to_album, Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(0xff2b262d);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(0xffffffff);
                    snackbar.show();
                } else {
                    ((MainActivity) getActivity()).pendingImagePath = items.get(pager.getCurrentItem()).getPath();
                }
                break;
            case R.id.file_share:
                Intent intent = new Intent(getContext(), ShareActivity.class);
                intent.putExtra("id", items.get(pager.getCurrentItem()).getItemId());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                break;
            // Any other clicked view is a page image, since the adapter sets this fragment as each
            // image's listener; that image becomes the thumbnail the zoom animates from and back
            // to.
            default:
                sourceThumb = (ImageView) v;
                animateZoom(true);
                isZoomed = true;
                break;
        }
    }

    private void animateZoom(final boolean zoomIn) {
        // Ignores requests while a zoom is running, so a second tap or back press cannot start a
        // competing animation.
        if(animator != null && animator.isRunning()) return;

        int p = pager.getCurrentItem();
        Bitmap bm = imageLoader.getBitmap(items.get(p).getPath());
        if(bm != null) {
            zoomImage.setImageBitmap(bm);
        } else {
            zoomImage.setImageDrawable(new ColorDrawable(0));
            imageLoader.displayOriginal(items.get(p).getPath(), zoomImage);
        }
        // Vertical offset that moves the centred zoom image onto the thumbnail. Example: toolbar
        // 56, thumbnail 600 high at top 100 in an 800-high parent gives (56 + 600 - 800) / 2 + 100
        // = 28 px.
        final float translateY = (toolbar.getHeight() + sourceThumb.getHeight() - ((View) sourceThumb.getParent()).getHeight()) / 2f + sourceThumb.getTop();
        // Thumbnail width over zoom width; a 540 px thumbnail and a 1080 px zoom view give 0.5, so
        // t = 1 draws the image at half size.
        final float scale = sourceThumb.getWidth() / (float) zoomImage.getWidth();

        // 1 places the image over the thumbnail, 0 shows it full size
        animator = ValueAnimator.ofFloat(zoomIn ? 1 : 0, zoomIn ? 0 : 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                zoomImage.setTranslationY(translateY * t);
                zoomImage.setScaleX(1f - (1f - scale) * t);
                zoomImage.setScaleY(1f - (1f - scale) * t);
                // The mask, controls and shadow fade in as t moves toward 0 and fade out as it
                // moves toward 1.
                maskView.setAlpha(1f - t);
                controlView.setAlpha(1f - t);
                shadowView.setAlpha(1f - t);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Views are shown only when zooming in; hiding them on zoom-out waits for the end
                // so the fade-out stays visible.
                if(zoomIn) {
                    zoomImage.setVisibility(View.VISIBLE);
                    maskView.setVisibility(View.VISIBLE);
                    controlView.setVisibility(View.VISIBLE);
                    sourceThumb.setVisibility(View.INVISIBLE);
                    shadowView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(!zoomIn) {
                    isZoomed = false;
                    zoomImage.setVisibility(View.INVISIBLE);
                    maskView.setVisibility(View.GONE);
                    controlView.setVisibility(View.GONE);
                    shadowView.setVisibility(View.INVISIBLE);
                    sourceThumb.setVisibility(View.VISIBLE);
                    if(deleteRequested) {
                        // Removes the image file first and then its stored record, both for the
                        // page on screen.
                        new File(items.get(pager.getCurrentItem()).getPath()).delete();
                        repository.deleteGalleryItem(items.get(pager.getCurrentItem()));
                        int p = pager.getCurrentItem();
                        items.remove(p);
                        pager.removeView(pager.getChildAt(p));
                        // With POSITION_NONE, every page is re-created for the shortened list.
                        pagerAdapter.notifyDataSetChanged();
                        if(items.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else if(p < items.size()) {
                            // Keeps the same index, which now holds the next image. Example:
                            // deleting index 1 of 3 leaves 2 items, and index 1 shows the former
                            // third image.
                            pager.setCurrentItem(p, true);
                        } else {
                            // The last image was deleted, so the selection moves back one:
                            // deleting index 2 of 3 selects index 1.
                            pager.setCurrentItem(p - 1, true);
                        }
                        deleteRequested = false;
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    @Override
    public void updateTitle() {
        toolbar.setTitle(R.string.menu_gallery);
    }

    /**
     * Builds one page per item from items; it reads the list on each call, so changes appear only
     * after notifyDataSetChanged.
     */
    private class GalleryAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = inflater.inflate(R.layout.gallery_item, container, false);
            ImageView image = (ImageView) v.findViewById(R.id.image);
            imageLoader.displayOriginal(items.get(position).getPath(), image);
            image.setOnClickListener(GalleryFragment.this);
            // Records the current page's image so the zoom can animate from it even before any
            // tap.
            if (currentPage == position) {
                sourceThumb = image;
            }

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed, forcing the pager to destroy and rebuild pages after
            // deletions and reloads.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Only raises needReload, because the receiver may fire while the fragment is in the
     * background.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            needReload = true;
        }
    }
}
