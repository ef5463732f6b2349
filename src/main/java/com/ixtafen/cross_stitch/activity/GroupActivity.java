/*
 * Shows one pattern category as a staggered grid of works, two columns in portrait and three in
 * landscape, under a collapsing cover header, with a footer that offers to unlock the category for
 * coins or by subscription. initData loads the category and its works, sorts and thins the list,
 * and wires the adapter, spacing decoration and scroll listener. On a first opening the screen
 * grows out of the rectangle passed in the launching intent and shrinks back into it on finish;
 * `animating` blocks clicks, back and touches while either animation runs. Static sShow* flags
 * record which dialog is open, so that message 82 can reopen it when the activity is recreated.
 * Broadcast receivers refresh one work, the cover or the whole list when downloads or edits
 * complete.
 */
package com.ixtafen.cross_stitch.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.bean.User;
import com.ixtafen.cross_stitch.callback.LifecycleCallback;
import com.ixtafen.cross_stitch.cloud.BillingManager;
import com.ixtafen.cross_stitch.cloud.StoreDialogController;
import com.ixtafen.cross_stitch.cloud.UserSession;
import com.ixtafen.cross_stitch.dialog.CoinsFlyDialog;
import com.ixtafen.cross_stitch.dialog.PurchaseCoinsDialog;
import com.ixtafen.cross_stitch.dialog.PurchaseCoinsGridDialog;
import com.ixtafen.cross_stitch.dialog.RateShareDialog;
import com.ixtafen.cross_stitch.dialog.SubscribeDialog;
import com.ixtafen.cross_stitch.dialog.UnlockCategoryDialog;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.AppUtils;
import com.ixtafen.cross_stitch.util.BitmapRenderer;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.DeviceUtils;
import com.ixtafen.cross_stitch.util.ImageLoader;
import com.ixtafen.cross_stitch.util.PermissionChecker;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.view.CategoryImageView;
import com.ixtafen.cross_stitch.view.InterceptCoordinatorLayout;
import com.ixtafen.cross_stitch.view.ScaleCardView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupActivity extends BaseActivity implements View.OnClickListener,
        SubscribeDialog.SubscribeListener, BillingManager.BillingListener, StoreDialogController.DialogCallback,
        LifecycleCallback, InterceptCoordinatorLayout.InterceptListener {
    /**
     * Static so the value outlives a recreated instance. Each sShow* flag is true while its dialog
     * is up, and message 82 reopens every dialog whose flag is still set.
     */
    public static boolean sShowRateDialog = false;
    public static boolean sShowItemDialog = false;
    public static boolean sShowShareDialog = false;
    public static boolean sShowNoCoinDialog = false;
    public static boolean sShowPayDialog = false;
    /**
     * Set in onDestroy and never cleared. onResume reads it to decide whether to reshow the rate
     * dialog.
     */
    public static boolean sDestroyed = false;
    /**
     * Index into items of the work whose continue-dialog is open. It is saved so that message 82
     * can rebuild that dialog after recreation.
     */
    public static int sSelectedPosition;
    /**
     * Three states. It is null when no instance is live, which leads to downloads and the intro
     * animation. initData sets it to false on that path and to true when it runs again while the
     * value is non-null; the true path restores dialogs and skips all animation. It goes back to
     * null when the screen actually closes.
     */
    private static Boolean sLaunched;
    private static String TAG = "GroupActivity";
    private ImageLoader imageLoader;
    /**
     * Number of grid columns: 2 in portrait, 3 in landscape.
     */
    private int spanCount;
    /**
     * Image width of one cell in pixels. bind adds 2 * spacing to it to size the cell.
     */
    private int itemWidth;
    /**
     * The dimen_2dp resource in pixels, used for cell padding, decoration offsets and the
     * itemWidth arithmetic.
     */
    private int spacing;

    private RecyclerView recyclerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView coverImg;
    /**
     * Gets the same cover image as coverImg and is shown during the grow and shrink animation.
     */
    private ImageView animatorImg;

    //底部解锁
    private View footer;
    /**
     * Shows the unlock price in the footer. It is only filled in when the category is locked.
     */
    private TextView priceText;

    private GroupAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private View appBar;
    private TextView nameText;
    private TextView pictureNum;

    /**
     * The category on screen. CoverUpdateReceiver replaces it once its cover has downloaded.
     */
    private PatternCategory group;
    /**
     * Sorted and deduplicated works. A list index equals the adapter position, and ReloadReceiver
     * replaces the whole list.
     */
    private List<WorkDetail> items;

    /**
     * Size badges for the cells. bind picks one by the work's pixel count.
     */
    private Drawable smallIcon;
    private Drawable midIcon;
    private Drawable largeIcon;

    /**
     * Created on the first tap that opens a work. It rebuilds the list on each group_update_action
     * broadcast.
     */
    private BroadcastReceiver reloadReceiver;
    /**
     * Dim layer whose alpha the enter and exit animation moves between 0 and 0.4.
     */
    private View mask;
    /**
     * Its margins and size are rewritten on every animation frame to move between the launching
     * rectangle and the full-width header.
     */
    private View animatorView;
    /**
     * Handles two messages. Message 82 reopens the dialogs that were open before recreation.
     * Message 132 performs the real close after the exit animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each block below is independent, so several dialogs may open at once, in the
                // order rate, continue, unlock, coin store.
                case 82:
                    //评价分享对话框
                    if (sShowRateDialog) {
                        RateShareDialog rateShareDialog = new RateShareDialog(GroupActivity.this, true);
                        final AlertDialog dialog = rateShareDialog.show();
                        rateShareDialog.setButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.pos) {
                                    //去应用市场评分
                                    PrefsHelper.putInt(GroupActivity.this, "rate_counter", -10000);
                                    AppUtils.openMarket(GroupActivity.this, AppConfig.marketUrl);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sShowRateDialog = false;
                            }
                        });
                        // Keeps the flag set while the dialog is showing; the dismiss listener
                        // clears it.
                        sShowRateDialog = true;
                    }
                    //评价分享对话框
                    if (sShowItemDialog) {
                        RateShareDialog rateShareDialog = new RateShareDialog(GroupActivity.this, false, false);
                        final AlertDialog dialog = rateShareDialog.show();
                        rateShareDialog.setButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.pos) {
                                    Intent intent = new Intent(GroupActivity.this, CrossStitchActivity.class);
                                    // Reads sSelectedPosition against the newly built items list.
                                    // The list is sorted the same way each time, so the index
                                    // points at the same work as long as storage has not changed.
                                    intent.putExtra("id", items.get(sSelectedPosition).getId());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sShowItemDialog = false;
                            }
                        });
                        sShowItemDialog = true;
                    }
                    //解锁对话框
                    if (sShowShareDialog) {
                        // Rebuilds the unlock dialog from the category's size, price, cover and
                        // localized name, the same way onClick does.
                        final UnlockCategoryDialog unlockDialog = new UnlockCategoryDialog(GroupActivity.this);
                        unlockDialog.setPictureCount(group.getSize());
                        unlockDialog.setPrice(group.getPrice());
                        unlockDialog.setImagePath(group.getCoverPath());
                        unlockDialog.setCategoryName(group.getLocalizedName(GroupActivity.this));
                        unlockDialog.setListener(GroupActivity.this);
                        unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sShowShareDialog = false;
                            }
                        });
                        unlockDialog.show();
                        sShowShareDialog = true;
                    }
                    //支付对话框
                    if (sShowNoCoinDialog || sShowPayDialog) {
                        // True only when the coin store was reopened from the purchase path.
                        // onDismissed then replays the buy animation once the store closes.
                        payPending = sShowPayDialog;
                        // The previous controller, if any, gets register() before it is replaced.
                        // onPurchase, onAddCoins and onDestroy follow the same step.
                        if (payHelper != null)
                            payHelper.register();
                        payHelper = new StoreDialogController(GroupActivity.this);
                        payHelper.setDismissCallback(GroupActivity.this);
                        // Portrait uses the list-style coin dialog and landscape the grid-style
                        // one.
                        AlertDialog dialog = portrait ? new PurchaseCoinsDialog(GroupActivity.this, payHelper).show() :
                                new PurchaseCoinsGridDialog(GroupActivity.this, payHelper).show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clears both flags, because this one dialog stands in for both
                                // cases.
                                sShowNoCoinDialog = false;
                                sShowPayDialog = false;
                            }
                        });
                    }
                    break;
                // Posted 50 ms after the exit animation ends. It calls super.finish() because this
                // class's finish() would start the exit animation again. Resetting sLaunched to
                // null makes the next opening play the intro.
                case 132:
                    GroupActivity.super.finish();
                    sLaunched = null;
                    break;
            }
        }
    };
    /**
     * True when the last scroll step moved less than 100 px vertically. While flinging, bind
     * starts image loads only when this is true.
     */
    private boolean slowScroll;
    /**
     * True only while the list is settling after a fling. Dragging and idle both clear it.
     */
    private boolean isDragging;
    /**
     * Set once the intro has started, so later focus changes do not replay it.
     */
    private boolean introDone = false;
    /**
     * True from the first-launch initData until the intro ends, and again from the start of the
     * exit animation. Clicks, finish() and touch interception all check it.
     */
    private boolean animating = false;
    private BroadcastReceiver receiver;
    /**
     * Tells onDismissed whether to play the unlock dialog's buy animation after the coin store
     * closes.
     */
    private boolean payPending = false;
    private StoreDialogController payHelper;
    /**
     * Position saved when storage permission is missing. The save is done from it when a result
     * with request code 609 grants permission.
     */
    private int pendingSavePosition;
    /**
     * When either of these two is true, onResume shows a CoinsFlyDialog and clears both.
     */
    private boolean pendingTip = false;
    private boolean pendingRate = false;

    @Override
    protected boolean allowsToolbarNavigation() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group;
    }

    @Override
    public void initViews() {
        // The image views are cast to their widget types, so the layout must declare these ids
        // with compatible classes. coverImg in particular must be a CategoryImageView.
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        coverImg = (ImageView) findViewById(R.id.img);
        ((CategoryImageView) coverImg).setPortrait(portrait);
        animatorImg = (ImageView) findViewById(R.id.animator_img);
        appBar = findViewById(R.id.appbar);
        priceText = (TextView) findViewById(R.id.price_text);
        nameText = (TextView) findViewById(R.id.name_text);
        pictureNum = (TextView) findViewById(R.id.picture_num);
        mask = findViewById(R.id.mask);
        animatorView = findViewById(R.id.animator_view);
        footer = findViewById(R.id.footer);
    }

    @Override
    public void initData() {
        // Bounds are set here because setCompoundDrawables draws with a drawable's existing
        // bounds. Without them the size badges would have zero size.
        smallIcon = getResources().getDrawable(R.drawable.ic_s);
        midIcon = getResources().getDrawable(R.drawable.ic_mid);
        largeIcon = getResources().getDrawable(R.drawable.ic_l);
        smallIcon.setBounds(0, 0, smallIcon.getIntrinsicWidth(), smallIcon.getIntrinsicHeight());
        midIcon.setBounds(0, 0, midIcon.getIntrinsicWidth(), midIcon.getIntrinsicHeight());
        largeIcon.setBounds(0, 0, largeIcon.getIntrinsicWidth(), largeIcon.getIntrinsicHeight());
        collapsingToolbar.setExpandedTitleColor(0xffffffff);
        collapsingToolbar.setCollapsedTitleTextColor(0xffffffff);
        collapsingToolbar.setExpandedTitleGravity(Gravity.CENTER);
        // Pixel size of the dimen_2dp resource. It is shared by the cell padding and
        // SpacingDecoration.
        spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);
        Point point = new Point();
        // Only the display width is used. With 1080 px and spacing 4 in portrait, itemWidth =
        // (1080 - 8) / 2 - 8 = 528.
        getWindowManager().getDefaultDisplay().getSize(point);
        if(portrait)
            spanCount = 2;
        else
            spanCount = 3;
        itemWidth = (point.x - spacing * 2) / spanCount - spacing * 2;
        // A missing extra gives id 0, and the null check below closes the screen if no category
        // loads.
        long groupId = getIntent().getLongExtra("id", 0);

        GroupService groupService = new GroupService();
        group = groupService.loadGroup(groupId);
        if (group == null) {
            // There is no group to animate out of, so the screen closes at once
            super.finish();
            return;
        }
        pictureNum.setText(group.getSize() + getString(R.string.pictures));
        // A value of 1 from getEnable(), or an active subscription, means nothing is left to
        // unlock. Otherwise the footer is INVISIBLE rather than GONE, so it is laid out and its
        // height is known when the animation slides it in.
        if (group.getEnable() == 1 || AppConfig.subscribed) {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.INVISIBLE);
            // The buy button is wired only in the locked state. Its click opens the unlock dialog.
            footer.findViewById(R.id.buy).setOnClickListener(this);
            priceText.setText("" + group.getPrice());
            nameText.setText(group.getLocalizedName(this) + getString(R.string.category));
        }
        collapsingToolbar.setTitle(group.getLocalizedName(this));

        WorkService workService = new WorkService();
        // The list is read once here. ReloadReceiver and CoverUpdateReceiver update it later.
        items = sortAndDedupe(group, workService.listWorksInGroup(groupId));

        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.addOnScrollListener(new ScrollListener());

        imageLoader = ImageLoader.getInstance();
        if (!group.getCoverPath().startsWith("gs://")) {
            imageLoader.displayOriginal(group.getCoverPath(), coverImg);
            imageLoader.displayOriginal(group.getCoverPath(), animatorImg);
        } else {
            registerUpdateReceiver();
        }

        // A null sLaunched means a fresh opening: downloads are queued and touches stay blocked
        // until the intro ends. Any other value means a recreated instance, which restores dialogs
        // after 500 ms and shows its final layout at once.
        if (sLaunched == null) {
            sLaunched = false;
            queueDownloads();
            animating = true;
        } else {
            handler.sendEmptyMessageDelayed(82, 500);
            sLaunched = true;
        }

        ((InterceptCoordinatorLayout) findViewById(R.id.main_content)).setListener(this);
    }

    private void queueDownloads() {
        ArrayList<Long[]> ids = new ArrayList<Long[]>();
        for (int i = 0; i < items.size(); i++) {
            WorkDetail detail = items.get(i);
            if (detail.getFillBitmap() == null) {
                if (detail.getSrcBitmap().startsWith("gs://")) {
                    ids.add(new Long[]{Long.parseLong(detail.getSrcBitmap().substring(5)), detail.getId()});
                }
                if (detail.getPixelsBitmap().startsWith("gs://")) {
                    ids.add(new Long[]{Long.parseLong(detail.getPixelsBitmap().substring(5)), detail.getId()});
                }
            }
        }
        // No broadcast is sent when nothing is missing. The list goes out as a Serializable extra.
        if (ids.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.cross.stitch.download_task_action");
            intent.putExtra("ids", ids);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !introDone) {
            if (sLaunched != null && sLaunched) {
                if (group.getEnable() != 1 && !AppConfig.subscribed) {
                    footer.setVisibility(View.VISIBLE);
                }
                appBar.setVisibility(View.VISIBLE);
                toolbar.setAlpha(1F);
                pictureNum.setAlpha(1F);
                collapsingToolbar.setExpandedTitleColor(Color.WHITE);
                // Measuring with spec 0, which is UNSPECIFIED, gives the toolbar's own height
                // before layout. That height is the bottom margin for the expanded title and the
                // top padding of the picture count.
                toolbar.measure(0, 0);
                collapsingToolbar.setExpandedTitleMarginBottom(toolbar.getMeasuredHeight());
                pictureNum.setPadding(0, toolbar.getMeasuredHeight(), 0, 0);
                recyclerView.setAlpha(1F);
            } else {
                playEnterExitAnimation(true);
                introDone = true;
            }
        }
    }

    @Override
    public boolean shouldIntercept() {
        return animating;
    }

    /**
     * The ratio runs from 1 to 0 for the intro and from 0 to 1 for the exit. At 1, animatorView
     * sits at the launching rectangle from the intent extras. At 0 it spans the full width at the
     * top, with a height of width * 0.5625 in portrait or width * 0.3310547 in landscape. For a
     * 1080 px screen and a 500x280 tile in portrait, widthDelta is 580 and heightDelta is 327.5.
     * At ratio 0.5 the view is 790x443, with margins half of left and top.
     */
    private void playEnterExitAnimation(final boolean intro) {
        animating = true;

        final Intent intent = getIntent();
        final int top = intent.getIntExtra("top", 0);
        final int left = intent.getIntExtra("left", 0);
        final int width = intent.getIntExtra("width", 0);
        final int height = intent.getIntExtra("height", 0);

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        final float widthDelta = point.x - width;
        final float heightDelta = point.x * (portrait ? .5625f : 0.3310547f) - height;

        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) animatorView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(intro ? 1f : 0f, intro ? 0f : 1f);
        // Read once before the animation starts. The footer was laid out as INVISIBLE, so its
        // height is already known.
        final int footerHeight = footer.getHeight();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                params.leftMargin = (int) (left * ratio);
                params.topMargin = (int) (top * ratio);
                params.width = width + (int) (widthDelta * (1f - ratio));
                params.height = height + (int) (heightDelta * (1f - ratio));
                animatorView.requestLayout();

                // As the ratio falls, the mask darkens to 0.4, the grid fades in and a locked
                // footer slides up from footerHeight to 0.
                mask.setAlpha(.4f * (1f - ratio));
                recyclerView.setAlpha(1 - ratio);
                if (group.getEnable() != 1 && !AppConfig.subscribed) {
                    footer.setTranslationY(footerHeight * ratio);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatorView.setVisibility(View.VISIBLE);

                if (group.getEnable() != 1 && !AppConfig.subscribed) {
                    footer.setVisibility(View.VISIBLE);
                }

                if (intro) {
                    // Reads two span entries, which holds because spanCount is at least 2 here.
                    // Every visible cell is pushed down by the list height before its delayed rise
                    // begins, so it does not show in place during the start delay.
                    int[] dimens = layoutManager.findLastVisibleItemPositions((int[]) null);
                    int count = Math.max(dimens[0], dimens[1]);
                    for (int i = 0; i <= count; i++) {
                        View view = layoutManager.findViewByPosition(i);
                        if (view != null) {
                            view.setTranslationY(recyclerView.getHeight());
                        }
                    }

                    // The intro announces visible=false here, and the exit announces visible=true
                    // when it ends.
                    Intent animIntent = new Intent();
                    animIntent.setAction("com.cross.stitch.translate_animator_action");
                    animIntent.putExtra("visible", false);
                    sendBroadcast(animIntent);
                } else {
                    // On exit the real app bar is hidden, so only animatorView shrinks back.
                    appBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (intro) {
                    animatorView.setVisibility(View.INVISIBLE);
                    appBar.setVisibility(View.VISIBLE);
                    // The toolbar has been laid out by now, so getHeight() gives the same value
                    // the measured path uses.
                    collapsingToolbar.setExpandedTitleMarginBottom(toolbar.getHeight());
                    pictureNum.setPadding(0, toolbar.getHeight(), 0, 0);
                    // Only the intro clears `animating`. After the exit it stays true, so no click
                    // or back press is handled before the close.
                    animating = false;
                } else {
                    Intent animIntent = new Intent();
                    animIntent.setAction("com.cross.stitch.translate_animator_action");
                    animIntent.putExtra("visible", true);
                    sendBroadcast(animIntent);
                    animatorView.setVisibility(View.INVISIBLE);

                    // The real close happens 50 ms later through message 132, after the broadcast
                    // above.
                    handler.sendEmptyMessageDelayed(132, 50);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setInterpolator(new DecelerateInterpolator(2));
        // Both directions take 550 ms with a DecelerateInterpolator of factor 2.
        animator.setDuration(550);

        if (intro) {
            AnimatorSet set = new AnimatorSet();

            int[] dimens = layoutManager.findLastVisibleItemPositions((int[]) null);
            // One more than the last visible index, so every cell on screen gets a rise. Cell i
            // rises for 500 ms starting at 400 + 40 * i ms; cell 3 starts at 520 ms and ends at
            // 1020 ms. Positions without a view are skipped.
            int count = Math.max(dimens[0], dimens[1]) + 1;
            int listHeight = recyclerView.getHeight();
            for (int i = 0; i < count; i++) {
                if (layoutManager.findViewByPosition(i) != null) {
                    ObjectAnimator moveAnim = ObjectAnimator.ofFloat(layoutManager.findViewByPosition(i), "translationY", listHeight, 0);
                    moveAnim.setInterpolator(new DecelerateInterpolator(2));
                    moveAnim.setDuration(500);
                    set.play(moveAnim).after(i * 40 + 400);
                }
            }

            ValueAnimator toolbarAnim = ValueAnimator.ofFloat(0f, 1f);
            toolbarAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    toolbar.setAlpha(alpha);
                    pictureNum.setAlpha(alpha);
                    // Builds an ARGB color with the animated alpha over white. At alpha 0.5 this
                    // is (127 << 24) | 0xffffff, which is 0x7fffffff.
                    collapsingToolbar.setExpandedTitleColor((((int) (alpha * 255)) << 24) | 0xffffff);
                }
            });
            toolbarAnim.setDuration(200);
            // Starts right after the 550 ms main animation, so the toolbar and title fade in over
            // the final header.
            set.play(toolbarAnim).after(550);

            // The main animation has no delay, so it starts with the set.
            set.play(animator);
            set.start();
        } else {
            animator.start();
        }
    }

    /**
     * Sorts in place by ascending color count, with the newest first on ties. Only when there are
     * more candidates than group.getSize() does it drop every item whose color count equals
     * that of the item before it. The loop walks backwards so that a removal never shifts an index
     * it has not yet visited. Example: counts [3,3,5] with row count 2 become [3,5]. The result
     * can end up shorter than the row count.
     */
    private List<WorkDetail> sortAndDedupe(PatternCategory group, List<WorkDetail> candidates) {
        Collections.sort(candidates, new ItemComparator());
        if (candidates.size() > group.getSize()) {
            for (int i = candidates.size() - 1; i > 0; i--) {
                //颜色数相同的作品只保留排序在前的一个
                if (candidates.get(i).getPos() == candidates.get(i - 1).getPos()) {
                    candidates.remove(i);
                }
            }
        }

        return candidates;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session start, paired with the call in onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);

        //评论分享
        if (AppState.rateDialogPending || sShowRateDialog && sDestroyed) {
            AppState.rateDialogPending = false;
            RateShareDialog rateShareDialog = new RateShareDialog(GroupActivity.this, true);
            final AlertDialog dialog = rateShareDialog.show();
            rateShareDialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.pos) {
                        //去应用市场评分
                        PrefsHelper.putInt(GroupActivity.this, "rate_counter", -10000);
                        AppUtils.openMarket(GroupActivity.this, AppConfig.marketUrl);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sShowRateDialog = false;
                }
            });
            sShowRateDialog = true;
        } else if (pendingTip || pendingRate) {
            // Reached only when no rate dialog is shown this time.
            new CoinsFlyDialog.Builder(this).create();
            pendingRate = false;
            pendingTip = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payHelper != null)
            payHelper.register();
        BillingManager.getInstance().removeListener(this);
        if (reloadReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The exception is swallowed, and the field is cleared in either case.
            try {
                unregisterReceiver(reloadReceiver);
            } catch (Exception e) {
            }
            reloadReceiver = null;
        }
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            receiver = null;
        }

        sDestroyed = true;
    }

    @Override
    public void finish() {
        if (!animating) {
            if (sLaunched != null && sLaunched) {
                super.finish();
                sLaunched = null;
            } else {
                playEnterExitAnimation(false);
            }
        }
    }

    /**
     * Registers at most once, guarded by the null check. initData calls it for a remote cover, and
     * bind calls it for each remote work.
     */
    public void registerUpdateReceiver() {
        if (receiver == null) {
            receiver = new CoverUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cross.stitch.group_work_update_action");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onClick(View v) {//点击解锁按钮，显示解锁分类对话框
        if (!animating) {
            final UnlockCategoryDialog unlockDialog = new UnlockCategoryDialog(this);
            unlockDialog.setPictureCount(group.getSize());
            unlockDialog.setPrice(group.getPrice());
            unlockDialog.setImagePath(group.getCoverPath());
            unlockDialog.setCategoryName(group.getLocalizedName(this));
            unlockDialog.setListener(this);
            unlockDialog.show();
            unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sShowShareDialog = false;
                }
            });
            sShowShareDialog = true;
        }
    }

    @Override
    public void onDismissed(int type) {
        if (!animating) {
            final UnlockCategoryDialog unlockDialog = new UnlockCategoryDialog(this);
            unlockDialog.setPictureCount(group.getSize());
            unlockDialog.setPrice(group.getPrice());
            unlockDialog.setImagePath(group.getCoverPath());
            unlockDialog.setCategoryName(group.getLocalizedName(this));
            unlockDialog.setListener(this);
            unlockDialog.show();

            if (payPending && CoinWallet.getCoins() > group.getPrice()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockDialog.playBuyAnimation();
                    }
                }, 300);
            }
        }
    }

    /**
     * A subscription only hides the footer. It spends no coins, does not change the stored group
     * and sends no broadcast. A coin unlock spends group.getPrice() coins and marks the group and
     * its works as enabled. For a signed-in user it also appends the group type to the
     * comma-separated "groups" value in Firebase.
     */
    private void onItemUnlocked(boolean subscript) {
        if (!subscript) {
            // The analytics event name is the normalized default name of the category.
            com.umeng.analytics.MobclickAgent.onEvent(this, AnalyticsHelper.normalizeName(group.getDefaultName()));
            CoinWallet.spendCoins(group.getPrice());
            group.setEnable(1);
            new GroupService().updateGroup(group);
            // The category and all its works are marked enabled in local storage before the footer
            // hides.
            new GroupService().markWorksEnabledInGroup(group.getGroupId());

            if (UserSession.getCurrentUser() != null) {
                final User user = UserSession.getCurrentUser();
                // Reads the user's "groups" value once, then writes it back with this category's
                // type appended after a comma. "a,b" with type c becomes "a,b,c". A missing value
                // reads as null, and StringBuffer appends it as the text "null".
                FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).child("groups").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String groups = (String) dataSnapshot.getValue();
                        StringBuffer buffer = new StringBuffer().append(groups).append(',').append(group.getGroupType());
                        FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).child("groups").setValue(buffer.toString());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
        hideFooter();
        if (!subscript) {
            // Only a coin unlock announces the category id.
            Intent intent = new Intent();
            intent.setAction("com.cross.stitch.translate_animator_action");
            intent.putExtra("gid", group.getGroupId());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onPurchase() {
        if (CoinWallet.getCoins() < group.getPrice()) {
            payPending = true;
            if (payHelper != null)
                payHelper.register();
            payHelper = new StoreDialogController(this);
            payHelper.setDismissCallback(this);
            AlertDialog dialog = portrait ? new PurchaseCoinsDialog(this, payHelper).show() :
                    new PurchaseCoinsGridDialog(this, payHelper).show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sShowPayDialog = false;
                }
            });
            sShowPayDialog = true;
        } else {
            onItemUnlocked(false);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onSubscribe() {//订阅：满足条件时显示SubscribeDialog，否则打开订阅页面
        if ((portrait && DeviceUtils.isTablet(this)) || DeviceUtils.isLargeScreen(this)) {
            SubscribeDialog subscribeDialog = new SubscribeDialog(this);
            subscribeDialog.setListener(this);
            subscribeDialog.show();
        } else {
            startActivityForResult(new Intent(this, SubscribeActivity.class), 782);
            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
        }
    }

    @Override
    public void onAddCoins() {
        payPending = false;
        if (payHelper != null)
            payHelper.register();
        payHelper = new StoreDialogController(this);
        payHelper.setDismissCallback(this);
        AlertDialog dialog = portrait ? new PurchaseCoinsDialog(this, payHelper).show() :
                new PurchaseCoinsGridDialog(this, payHelper).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sShowNoCoinDialog = false;
            }
        });
        sShowNoCoinDialog = true;
    }

    @Override
    public void onMonthlyClick() {//启动购买月账号功能
        // This activity receives the billing results through its BillingListener methods.
        BillingManager.getInstance().launchPurchase(this, BillingManager.monthlySku, this, false);
    }

    @Override
    public void onYearlyClick() {//启动购买年账号功能
        BillingManager.getInstance().launchPurchase(this, BillingManager.yearlySku, this, false);
    }

    @Override
    public void onPurchased(int productId, String sku) {

    }

    @Override
    public void onPurchaseResult(boolean success, String sku) {
        if (sku != null && success && AppConfig.subscribed) {
            com.umeng.analytics.MobclickAgent.onEvent(this, sku);
            PrefsHelper.putBoolean(this, "subscribe_user", AppConfig.subscribed);
            PrefsHelper.putBoolean(this, "vip_user", true);
            AppConfig.vipUser = true;
        }
    }

    @Override
    public void showError(int errorStringId) {//显示错误对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupActivity.this);
        builder.setMessage(errorStringId);
        builder.setPositiveButton(R.string.sure, null);
        builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
    }

    private void hideFooter() {
        // Slides the footer down by its own height over 200 ms, then makes it GONE so the grid can
        // use the space.
        ObjectAnimator anim = ObjectAnimator.ofFloat(footer, "translationY", 0, footer.getHeight());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                footer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    private void openCrossStitch(int position) {
        // Opens the editor on the chosen work with "new" set and the category id. "sub" is true
        // whenever the category's getEnable() is not 1.
        Intent intent = new Intent(this, CrossStitchActivity.class);
        intent.putExtra("id", items.get(position).getId());
        intent.putExtra("new", true);
        intent.putExtra("g_id", group.getGroupId());
        intent.putExtra("sub", group.getEnable() != 1);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
    }

    /**
     * A finished work (getFinished() == 1) opens ShareActivity with its unique id and work id. Any
     * other work gets a dialog offering to continue in the editor. sSelectedPosition is saved so
     * that message 82 can rebuild that dialog after recreation.
     */
    private void shareOrOpen(final int position) {
        WorkDetail detail = items.get(position);
        if (detail.getFinished() == 1) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("id", detail.getUniqueid());
            intent.putExtra("wid", detail.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
        } else {
            RateShareDialog rateShareDialog = new RateShareDialog(GroupActivity.this, false, false);
            final AlertDialog dialog = rateShareDialog.show();
            rateShareDialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.pos) {
                        Intent intent = new Intent(GroupActivity.this, CrossStitchActivity.class);
                        intent.putExtra("id", items.get(position).getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                    }
                    dialog.dismiss();
                }
            });
            rateShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sShowItemDialog = false;
                }
            });
            sShowItemDialog = true;
            sSelectedPosition = position;
        }
    }

    /**
     * Renders the work to a bitmap and saves it to the album when storage permission is present.
     * Otherwise it only remembers the position for the permission result.
     */
    private void saveToAlbum(final int position) {//保存图片到相册
        if (PermissionChecker.checkWriteStoragePermission(this)) {
            Bitmap bitmap = BitmapRenderer.render(this, items.get(position));
            AlbumSaver.saveBitmap(this, bitmap, true);
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), R.string.save_to_album, Snackbar.LENGTH_SHORT);
            // The snackbar background and text colors are set by hand, here and in
            // onRequestPermissionsResult.
            snackbar.getView().setBackgroundColor(0xff2b262d);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(0xffffffff);
            snackbar.show();
        } else {
            pendingSavePosition = position;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 609) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Bitmap bitmap = BitmapRenderer.render(this, items.get(pendingSavePosition));
                AlbumSaver.saveBitmap(this, bitmap, true);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), R.string.save_to_album, Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(0xff2b262d);
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(0xffffffff);
                snackbar.show();
            } else {
                Toast.makeText(this, R.string.permission_storage, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 782) {
            if (data != null && data.getBooleanExtra("sub", false)) {
                onItemUnlocked(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A thin adapter: the count comes from items and ItemHolder.bind does all binding. Replacing
     * items therefore needs notifyDataSetChanged, as ReloadReceiver does.
     */
    private class GroupAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        public ItemHolder inflateItem(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.layout_imageview, parent, false);
            return new ItemHolder(view);
        }

        public void bindItem(ItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Stores its bound position, so the menu, tap and popup handlers act on the work this view
     * last showed.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverView;
        private ImageView fillsView;
        private ImageView pictureThreadView;
        private TextView sizeText;
        private int position;
        private View loadingView;
        private View moreButton;
        public ItemHolder(View contentView) {
            super(contentView);
            // Taps on the mask overlay fall to the default branch of onClick, and the more button
            // opens the popup menu.
            contentView.findViewById(R.id.mask).setOnClickListener(this);
            moreButton = contentView.findViewById(R.id.more);
            moreButton.setOnClickListener(this);
            coverView = (ImageView) contentView.findViewById(R.id.img);
            fillsView = (ImageView) contentView.findViewById(R.id.fills);
            pictureThreadView = (ImageView) contentView.findViewById(R.id.picthread);
            loadingView = contentView.findViewById(R.id.loading);
            sizeText = (TextView) contentView.findViewById(R.id.size_text);
            // coverView stays at 20% opacity for the life of the holder.
            coverView.setAlpha(0.2f);
        }

        /**
         * The cell keeps the work's aspect ratio. A 60x80 work with itemWidth 528 and spacing 4
         * gets width 536 and height 80 * 528 / 60 + 8 = 712. Multiplying before dividing keeps
         * integer precision. A width of 0 gives a square cell and avoids dividing by zero.
         */
        public void bind(int position) {
            this.position = position;
            WorkDetail item = items.get(position);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = itemWidth + 2 * spacing;
            if (item.getWidth() == 0) {
                params.height = itemWidth + 2 * spacing;
                sizeText.setVisibility(View.INVISIBLE);
            } else {
                params.height = item.getHeight() * itemWidth / item.getWidth() + 2 * spacing;
                if (item.getFillBitmap() != null) {
                    sizeText.setVisibility(View.INVISIBLE);
                } else {
                    sizeText.setVisibility(View.VISIBLE);
                    sizeText.setText(item.getWidth() + "*" + item.getHeight());
                    // The badge follows the stitch count. 99x100 = 9900 is small, 100x100 = 10000
                    // is mid, and 200x150 = 30000 is large.
                    int size = item.getWidth() * item.getHeight();
                    if (size < 10000) {
                        sizeText.setCompoundDrawables(smallIcon, null, null, null);
                    } else if (size < 30000) {
                        sizeText.setCompoundDrawables(midIcon, null, null, null);
                    } else {
                        sizeText.setCompoundDrawables(largeIcon, null, null, null);
                    }
                }
            }
            itemView.setLayoutParams(params);

            // A work with a fill bitmap shows the thread icon. When getEnable() is 2 and there is
            // no subscription, it shows the diamond icon and hides the more button.
            if (item.getFillBitmap() != null) {
                pictureThreadView.setVisibility(View.VISIBLE);
                if(item.getEnable() == 2 && !AppConfig.subscribed) {
                    moreButton.setVisibility(View.INVISIBLE);
                    pictureThreadView.setImageResource(R.drawable.ic_diamond_thread);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    pictureThreadView.setImageResource(R.drawable.ic_picthread);
                }
                // Cache lookups only. When both images are cached they are shown without loading.
                Bitmap drawing = imageLoader.getBitmap(item.getFillBitmap());
                Bitmap cover = imageLoader.getBitmap(item.getPixelsBitmap());
                if (drawing != null && cover != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                    fillsView.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.VISIBLE);
                    fillsView.setImageBitmap(drawing);
                    coverView.setImageBitmap(cover);
                } else {
                    // During a fast fling a placeholder is shown and no load starts. When
                    // scrolling goes idle, ScrollListener rebinds every cell, which loads these.
                    if (isDragging && !slowScroll) {
                        loadingView.setVisibility(View.VISIBLE);
                        fillsView.setVisibility(View.INVISIBLE);
                        coverView.setVisibility(View.INVISIBLE);
                    } else {
                        loadingView.setVisibility(View.INVISIBLE);
                        fillsView.setVisibility(View.VISIBLE);
                        coverView.setVisibility(View.VISIBLE);
                        if (drawing != null) {
                            fillsView.setImageBitmap(drawing);
                        } else {
                            // The old image is cleared before the asynchronous load, so a recycled
                            // holder does not show the previous work meanwhile.
                            fillsView.setImageDrawable(null);
                            imageLoader.displayWithSize(item.getFillBitmap(), fillsView, params.width, params.height);
                        }

                        if (cover != null) {
                            coverView.setImageBitmap(cover);
                        } else {
                            coverView.setImageDrawable(null);
                            imageLoader.displayFit(item.getPixelsBitmap(), coverView);
                        }
                    }
                }
            } else {
                coverView.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
                pictureThreadView.setVisibility(View.INVISIBLE);
                if (item.getSrcBitmap().startsWith("gs://")) {
                    fillsView.setVisibility(View.INVISIBLE);
                    registerUpdateReceiver();
                } else {
                    Bitmap bitmap = imageLoader.getBitmap(item.getSrcBitmap());
                    if (bitmap != null) {
                        fillsView.setVisibility(View.VISIBLE);
                        fillsView.setImageBitmap(bitmap);
                    } else {
                        fillsView.setVisibility(View.INVISIBLE);
                        // The same fling rule applies: no load starts during a fast fling, and the
                        // idle rebind catches up.
                        if (!isDragging || slowScroll) {
                            imageLoader.displayOriginal(item.getSrcBitmap(), fillsView);
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (!animating) {
                switch (v.getId()) {
                    case R.id.more:
                        // The delete entry is hidden, so the menu offers only new, share and save.
                        // The popup is focusable.
                        ScaleCardView contentView = (ScaleCardView) getLayoutInflater().inflate(R.layout.more_popup_layout, null);
                        contentView.findViewById(R.id.more_delete).setVisibility(View.GONE);
                       final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                       View.OnClickListener listener = new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               switch (v.getId()) {
                                   case R.id.more_new:
                                       openCrossStitch(position);
                                       break;
                                   case R.id.more_share:
                                       shareOrOpen(position);
                                       break;
                                   case R.id.more_save:
                                       saveToAlbum(position);
                                       break;
                               }
                               popup.dismiss();
                           }
                       };
                       contentView.findViewById(R.id.more_new).setOnClickListener(listener);
                       contentView.findViewById(R.id.more_share).setOnClickListener(listener);
                       contentView.findViewById(R.id.more_save).setOnClickListener(listener);
                       contentView.findViewById(R.id.more_delete).setOnClickListener(listener);

                        popup.setOutsideTouchable(true);
                        // A background drawable lets outside touches dismiss the popup on older
                        // platform versions. An animation style of -1 keeps the default window
                        // animation.
                        popup.setBackgroundDrawable(new BitmapDrawable());
                        popup.setAnimationStyle(-1);

                        View androidContent = findViewById(Window.ID_ANDROID_CONTENT);
                        // Adds getTop() of each ancestor, up to and including the content view, to
                        // the button's bottom. View translation is not counted.
                        int y = v.getBottom();
                        for (View ancestor = v; ancestor != androidContent; y += ancestor.getTop()) {
                            ancestor = (View) ancestor.getParent();
                        }
                        Point point = new Point();
                        getWindowManager().getDefaultDisplay().getSize(point);
                        // When more than four 48dp rows of space remain below, the popup starts at
                        // the button's top edge. Otherwise it is lifted by four rows so it fits
                        // above.
                        if (point.y - y > getResources().getDimensionPixelSize(R.dimen.dimen_48dp) * 4) {
                            if (point.x - itemView.getRight() > getResources().getDimensionPixelSize(R.dimen.popup_width)) {
                                popup.showAsDropDown(v, 0, -v.getHeight());
                            } else {
                                popup.showAsDropDown(v, 0, -v.getHeight());
                            }
                        } else {
                            if (point.x - itemView.getRight() > getResources().getDimensionPixelSize(R.dimen.popup_width)) {
                                popup.showAsDropDown(v, 0, -getResources().getDimensionPixelSize(R.dimen.dimen_48dp) * 4);
                            } else {
                                popup.showAsDropDown(v, 0, -getResources().getDimensionPixelSize(R.dimen.dimen_48dp) * 4);
                            }
                        }
                        break;
                    default:
                        // A locked category opens the unlock dialog. A work whose pixels image is
                        // still remote gets a "try soon" alert instead of the editor.
                        if (group.getEnable() != 1 && !AppConfig.subscribed) {
                            GroupActivity.this.onClick(null);
                        } else if (items.get(position).getPixelsBitmap().startsWith("gs://")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupActivity.this);
                            builder.setTitle(R.string.loading);
                            builder.setMessage(R.string.try_soon);
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
                        } else {
                            // The reload receiver is registered before the first editor opens, so
                            // the list is rebuilt when a group_update_action broadcast arrives.
                            if (reloadReceiver == null) {
                                reloadReceiver = new ReloadReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("com.cross.stitch.group_update_action");
                                registerReceiver(reloadReceiver, filter);
                            }

                            Intent intent;
                            // The very first tap in the app goes to TipsActivity with "first" set.
                            // The preference and AppState flag are cleared so that later taps open
                            // the editor directly.
                            if (AppState.firstTip) {
                                AppState.firstTip = false;
                                PrefsHelper.putBoolean(GroupActivity.this, "first_tip", false);
                                intent = new Intent(GroupActivity.this, TipsActivity.class);
                                intent.putExtra("first", true);
                            } else {
                                intent = new Intent(GroupActivity.this, CrossStitchActivity.class);
                            }
                            intent.putExtra("sub", group.getEnable() != 1);
                            intent.putExtra("id", items.get(position).getId());
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Keeps the slowScroll and isDragging fields used by bind up to date.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only the size of the vertical step counts, so a 120 px step either way makes the
            // scroll fast.
            slowScroll = Math.abs(dy) < 100;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                isDragging = true;
            } else {
                isDragging = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, every cell is rebound so that loads skipped during the
                    // fling begin.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Every cell gets spacing on the left and right. Adapter positions below spanCount get a
     * double top offset and the last item a double bottom offset. With spacing 4 in portrait,
     * positions 0 and 1 get top 8 and the others top 4. A view with no adapter position gives -1,
     * which counts as the first row.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos >= spanCount) {
                outRect.top = spacing;
            } else {
                outRect.top = spacing * 2;
            }
            if (pos != items.size() - 1) {
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing * 2;
            }
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }

    /**
     * Reloads the category's works from storage and sorts and thins them again. Any index taken
     * from the old list may then point at a different work.
     */
    private class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            items = sortAndDedupe(group, new WorkService().listWorksInGroup(group.getGroupId()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A raw Comparator, so every element must be a WorkDetail or the cast throws.
     */
    private class ItemComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((WorkDetail) lhs, (WorkDetail) rhs);
        }

        public int compareItems(WorkDetail lhs, WorkDetail rhs) {
            // Ascending by getPos(). Positions 3 and 5 give -2, so the work at 3 sorts first.
            int dif = lhs.getPos() - rhs.getPos();
            if (dif == 0) {
                // At the same position, the newer save time sorts first.
                return Long.compare(rhs.getTime(), lhs.getTime());
            }
            return dif;
        }
    }

    /**
     * With cover=false the id is a work id: that work is reloaded from storage and only its cell
     * is refreshed, matching at most one entry and ignoring an id that is not in the list. With
     * cover=true the id is a category id, and only this screen's category is reloaded and its
     * cover shown in both image views. A missing id extra reads as 0.
     */
    private class CoverUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean cover = intent.getBooleanExtra("cover", false);
            long id = intent.getLongExtra("id", 0);
            if (!cover) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId() == id) {
                        WorkDetail detail = new WorkService().loadWork(id);
                        items.set(i, detail);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                if (group.getGroupId() == id) {
                    group = new GroupService().loadGroup(id);
                    imageLoader.displayOriginal(group.getCoverPath(), coverImg);
                    imageLoader.displayOriginal(group.getCoverPath(), animatorImg);
                }
            }
        }
    }
}
