/*
 * Shows a finished cross-stitch work and lets the user copy a share link or send the rendered
 * image to a social app, crediting coins the first time a share succeeds. initData reads the
 * work's stored file base data to pick a share state: a stored link plays the stitch animation,
 * the "share_link" marker starts building a JavaScript payload on a worker thread and uploading it
 * to Firebase Storage, and no value means a fixed app link. The handler brings worker-thread and
 * storage results back to the UI thread through numbered messages. When coins are hidden and the
 * gallery item does not exist yet, a broadcast receiver waits for it before the share bitmap is
 * loaded.
 */
package com.ixtafen.cross_stitch.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.bean.User;
import com.ixtafen.cross_stitch.cloud.UserSession;
import com.ixtafen.cross_stitch.entity.ItemInfo;
import com.ixtafen.cross_stitch.entity.StitchPattern;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.CrossStitchService;
import com.ixtafen.cross_stitch.service.GalleryService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.BitmapRenderer;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.util.ShareHelper;
import com.ixtafen.cross_stitch.view.ShareAnimatorBgView;
import com.ixtafen.cross_stitch.view.ShareAnimatorView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private Bitmap shareBitmap;
    private ImageView previewImage;
    private TextView coinsText;
    private View linkLinear, shareLinear, shareView;
    private ShareAnimatorView animatorView;
    private ShareAnimatorBgView animatorBgView;

    // 139: no share link, 642: link already created, 740: upload with grid id, 743: upload with image data
    private int shareState;
    /**
     * shareGridId is built from the work's group and position, shareData holds the JavaScript
     * payload until an upload succeeds, and uploadId names the uploaded file and becomes the share
     * URL's name parameter.
     */
    private String shareGridId, shareData, uploadId;
    private int bitmapWidth, bitmapHeight;
    /**
     * retrying is true while an upload is pending or being retried; it keeps the gallery receiver
     * from hiding the loading view and keeps the failure dialog's dismiss listener from reverting
     * to state 139. shared is set by a coin-earning share and consumed in onResume.
     */
    private boolean canClaimCoins, showCoins, retrying, shared;
    private Long workId;
    private WorkDetail work;
    private TextView shareMsgText;
    private BroadcastReceiver galleryReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle(R.string.more_share);
        toolbar.setNavigationIcon(R.drawable.ic_close);
    }

    @Override
    public void initViews() {
        previewImage = (ImageView) findViewById(R.id.img);
        coinsText = (TextView) findViewById(R.id.coins_text);
        shareMsgText = (TextView) findViewById(R.id.share_msg_text);
        linkLinear = findViewById(R.id.link_linear);
        shareLinear = findViewById(R.id.share_linear);
        shareView = findViewById(R.id.share_view);
        animatorView = (ShareAnimatorView) findViewById(R.id.animator_view);
        animatorBgView = (ShareAnimatorBgView) findViewById(R.id.animator_bg);

        findViewById(R.id.copy_link).setOnClickListener(this);
        findViewById(R.id.share_fb).setOnClickListener(this);
        findViewById(R.id.share_ins).setOnClickListener(this);
        findViewById(R.id.share_twi).setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A "wid" extra of 0 means no specific work was requested, so the latest work for the "id"
        // work is loaded instead.
        workId = getIntent().getLongExtra("id", 0L);
        long wId = getIntent().getLongExtra("wid", 0L);
        WorkService workService = new WorkService();
        if (wId == 0) {
            work = workService.findLatestWork(workId);
        } else {
            work = workService.loadWork(wId);
        }
        String shareLink = null;
        if (work != null) {
            shareLink = work.getFileBaseData();
        }
        retrying = false;
        if (shareLink != null) {
            // The literal "share_link" marks a work whose share page still has to be uploaded; any
            // other non-null value is used as an existing share URL.
            if (shareLink.equals("share_link")) {
                retrying = true;
                // Copy stays disabled until the upload succeeds (message 649) or the user cancels
                // the failure dialog.
                findViewById(R.id.copy_link).setEnabled(false);
                // With no source bitmap the pixel image itself must travel in the payload (743);
                // otherwise the page can refer to it by grid id (740).
                if (work.getSrcBitmap() == null) {
                    shareState = 743;
                } else {
                    shareState = 740;
                    int group = workService.findWorkGroupId(work.getId());
                    if (group != -1) {
                        int k = work.getPos() + 1;
                        // The grid id is the group, a dash and the 1-based position padded to two
                        // digits: group 12 at pos 4 gives k = 5 and "12-05", while pos 10 gives
                        // "12-11".
                        shareGridId = group + "-" + (k < 10 ? ("0" + k) : k);
                    } else {
                        // A group of -1 means none was found, so the image data is embedded
                        // instead.
                        shareState = 743;
                    }
                }
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                loadUserAvatar();
            } else {
                shareState = 642;
                StitchPattern stitchPattern = new CrossStitchService().loadCrossStitch(work.getCrossStitchId());
                if (stitchPattern != null) {
                    animatorView.setOrderList(stitchPattern.getOrder());
                }
                // Message 36 starts the stitch animation one second later.
                handler.sendEmptyMessageDelayed(36, 1000);
            }
        } else {
            shareState = 139;
        }
        showCoins = getIntent().getBooleanExtra("show_coins", true);
        ItemInfo itemInfo = new GalleryService().loadGalleryItem(workId);
        // The animation is skipped only in state 139 when coins are shown or the gallery item
        // already exists; in every other case the preview is hidden and both animator views get
        // the pixel bitmap.
        if (shareState == 139 && (showCoins || itemInfo != null)) {
            //不显示动画
        } else {
            previewImage.setVisibility(View.INVISIBLE);
            Bitmap bitmap = AlbumSaver.loadBitmap(work.getPixelsBitmap());
            animatorBgView.setPixelBitmap(bitmap);
            animatorView.setPixelBitmap(bitmap);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            if (!showCoins && itemInfo == null) {
                previewImage.setImageBitmap(bitmap);
            }
        }
        // With coins hidden and no gallery item yet, the share bitmap cannot be loaded, so loading
        // shows until the gallery update broadcast arrives.
        if (!showCoins && itemInfo == null) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            galleryReceiver = new GalleryUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cross.stitch.gallery_update_action");
            registerReceiver(galleryReceiver, filter);
        } else {
            if (itemInfo != null) {
                shareBitmap = BitmapFactory.decodeFile(itemInfo.getPath());
                // A null claimed flag counts as unclaimed; only a value of 1 blocks the reward.
                canClaimCoins = itemInfo.getCoinsClaimed() == null || itemInfo.getCoinsClaimed() != 1;
            } else if (work != null) {
                shareBitmap = BitmapRenderer.render(this, work);
                canClaimCoins = work.getShared() == null || work.getShared() != 1;
            }
            // Nothing can be shared without a bitmap, and returning here also skips the coin text
            // and layout sizing.
            if (shareBitmap == null) {
                finish();
                return;
            }
            bitmapWidth = shareBitmap.getWidth();
            bitmapHeight = shareBitmap.getHeight();
            previewImage.setImageBitmap(shareBitmap);
        }

        if (!canClaimCoins || !showCoins) {
            findViewById(R.id.coins_info).setVisibility(View.GONE);
        }
        // The 200 shown here matches the 200 credited in onClick.
        coinsText.setText("+ 200" + getString(R.string.coins));
        shareMsgText.setText(String.format(getString(R.string.share_get_coins), 200));

        // layoutReady comes from the base class; this call only runs if the layout is already
        // ready.
        if (layoutReady) {
            adjustLayoutSize();
        }
    }

    /**
     * Sizes the share view to the bitmap's aspect ratio inside the screen area left by the
     * toolbar, the share controls, 2dp padding on each side and, when shown, the coins info plus
     * 20dp. Width is the screen minus 24dp margins and padding. Example: available width 1000 and
     * a 500x400 bitmap need height 800; with 1100 available the view gets 1000 by 800 plus padding
     * and top and bottom margins of (1100 - 800) / 3 = 100. With only 600 available it is
     * height-bound, at 600 * 500 / 400 = 750 wide.
     */
    public void adjustLayoutSize() {
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // measure(0, 0) uses an unspecified spec, giving the natural height even before the views
        // are laid out.
        toolbar.measure(0, 0);
        View shareOP = findViewById(R.id.share_op);
        shareOP.measure(0, 0);
        int availableHeight = point.y - toolbar.getMeasuredHeight() - shareOP.getMeasuredHeight() - padding * 2;
        View coinsInfoView = findViewById(R.id.coins_info);
        if (canClaimCoins && showCoins) {
            coinsInfoView.measure(0, 0);
            availableHeight = availableHeight - coinsInfoView.getMeasuredHeight()
                    - getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
        }
        int availableWidth = point.x - getResources().getDimensionPixelSize(R.dimen.dimen_24dp) * 2 - padding * 2;
        LinearLayout.LayoutParams shareViewParams = (LinearLayout.LayoutParams) shareView.getLayoutParams();
        // Integer division: the right side is the height the bitmap would take at full available
        // width.
        if (availableHeight > bitmapHeight * availableWidth / bitmapWidth) {
            shareViewParams.width = availableWidth + padding * 2;
            shareViewParams.height = bitmapHeight * availableWidth / bitmapWidth + padding * 2;
            int margin = (availableHeight - bitmapHeight * availableWidth / bitmapWidth) / 3;
            shareViewParams.topMargin = margin;
            shareViewParams.bottomMargin = margin;
        } else {
            shareViewParams.width = availableHeight * bitmapWidth / bitmapHeight + padding * 2;
            shareViewParams.height = availableHeight + padding * 2;
        }

        // The coins info is widened to match the share view, or clamped to the screen width minus
        // margins when its natural width is larger.
        if (canClaimCoins && showCoins) {
            if (coinsInfoView.getMeasuredWidth() < shareViewParams.width) {
                coinsInfoView.getLayoutParams().width = shareViewParams.width;
            } else if (coinsInfoView.getMeasuredWidth() >
                    (point.x - getResources().getDimensionPixelSize(R.dimen.dimen_24dp) * 2)) {
                coinsInfoView.getLayoutParams().width =
                        point.x - getResources().getDimensionPixelSize(R.dimen.dimen_24dp) * 2;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In state 139 the fixed app link is used; otherwise the work's stored file base data is
        // sent as the link.
        String shareMsg = getString(R.string.app_tag) + ' ' + getString(R.string.share_text) + '\n'
                + (shareState == 139 ? "https://link.example/cross_stitch" : work.getFileBaseData());
        switch (v.getId()) {
            case R.id.copy_link:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, shareMsg));
                Toast.makeText(this, R.string.copy_successfully, Toast.LENGTH_SHORT).show();
                // After copying, the link row animates out and the share buttons animate in.
                switchToShareView();
                break;
            case R.id.share_fb:
            case R.id.share_ins:
            case R.id.share_twi:
            case R.id.share_more:
                // Every share overwrites the same cache file, whose path is passed to ShareHelper.
                File dir = new File(getCacheDir(), "images");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(dir, "CrossStitch.png");
                AlbumSaver.saveBitmap(shareBitmap, file);
                String imagePath = file.getAbsolutePath();
                // Coins are credited only when ShareHelper reports success and the reward is still
                // claimable: 200 is added to the "extra_coins" preference, works are marked
                // visible, the gallery item is hidden, and shared makes onResume refresh the
                // balance.
                if (ShareHelper.shareTo(v.getId(), this, imagePath, shareMsg) && canClaimCoins) {
                    PrefsHelper.putInt(
                            this, "extra_coins",
                            PrefsHelper.getInt(this, "extra_coins", 0) + 200);
                    new WorkService().markWorksVisible(workId);
                    new GalleryService().hideGalleryItem(workId);
                    shared = true;
                }
                break;
        }
    }

    private boolean viewSwitched = false;

    /**
     * One animator running 0 to 2 drives two phases: below 1 the link row slides down by offset
     * and fades out, above 1 the share row fades in and slides up from offset to 0. At 1.5 the
     * share row sits at half the offset with alpha 0.5. viewSwitched makes the visibility swap
     * happen once.
     */
    public void switchToShareView() {
        viewSwitched = false;
        // offset is the distance from the link row's bottom to its parent's bottom.
        int offset = ((View) linkLinear.getParent()).getHeight() - linkLinear.getBottom();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 2f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float va = (float) animation.getAnimatedValue();
                if (va < 1) {
                    linkLinear.setTranslationY(offset * va);
                    linkLinear.setAlpha(1 - va);
                } else {
                    if (!viewSwitched) {
                        viewSwitched = true;
                        linkLinear.setVisibility(View.INVISIBLE);
                        shareLinear.setAlpha(0);
                        shareLinear.setVisibility(View.VISIBLE);
                    }
                    shareLinear.setTranslationY(offset * (2 - va));
                    shareLinear.setAlpha(va - 1);
                }
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(400);
        animator.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide to the bottom.
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the share target, the reward is blocked for the rest of this screen and
        // the application recomputes the coin total.
        if (shared) {
            canClaimCoins = false;
            CrossStitchApplication.getInstance().updateCoins();
            shared = false;
        }
    }

    /**
     * Each broadcast reloads the gallery item for workId and is ignored until the item exists;
     * then it loads the share bitmap, updates the claim flag and unregisters itself.
     */
    private class GalleryUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ItemInfo itemInfo = new GalleryService().loadGalleryItem(workId);
            if (itemInfo != null) {
                shareBitmap = BitmapFactory.decodeFile(itemInfo.getPath());
                canClaimCoins = itemInfo.getCoinsClaimed() == null || itemInfo.getCoinsClaimed() != 1;
                previewImage.setImageBitmap(shareBitmap);
                // Only state 139 plays no animation, so only there is the preview made visible;
                // other states keep the animator showing.
                if (shareState == 139) {
                    previewImage.setVisibility(View.VISIBLE);
                }
                // The loading shown while the item was awaited ends here, unless an upload runs
                if (!retrying) {
                    findViewById(R.id.loading).setVisibility(View.GONE);
                }
                unregisterReceiver(galleryReceiver);
                // Clearing the field stops onDestroy from unregistering the receiver a second
                // time.
                galleryReceiver = null;
            }
        }
    }

    /**
     * A signed-in user's name and photo go into the payload; otherwise the default avatar's
     * download URL is fetched from storage, with a fixed URL used if that fails. Every path ends
     * in prepareShareData under the name "Cross Stitch" when nobody is signed in.
     */
    public void loadUserAvatar() {
        User user = UserSession.getCurrentUser();
        if (user != null) {
            prepareShareData(user.getDisplayName(), user.getPhotoUrl());
        } else {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            storageRef.child("share/defaultAvatar.png").getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            prepareShareData("Cross Stitch", uri.toString());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            prepareShareData("Cross Stitch",
                                    "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/share%2FdefaultAvatar.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                        }
                    });
        }
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again; a"b becomes a\"b, and "<" is escaped so the value cannot close a script
        // tag.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                .replace("<", "\\u003c");
    }

    /**
     * On a worker thread, builds the payload uploadShareData sends: the stitch order as pos,
     * srcWidth, a base64 PNG data URI as imageData in state 743, then the escaped avatar URL and
     * user name, for example "var pos=[3,1,2];\nvar srcWidth=40;\n...". Message 247 then runs the
     * upload on the UI thread.
     */
    public void prepareShareData(final String userName, final String userAvatar) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StitchPattern stitchPattern = new CrossStitchService().loadCrossStitch(work.getCrossStitchId());
                ArrayList<Integer> list = stitchPattern.getOrder();
                animatorView.setOrderList(list);

                // The first element is written before the loop so commas fall only between
                // elements, which needs a non-empty order list.
                StringBuffer buffer = new StringBuffer("var pos=[" + list.get(0));
                for (int i = 1; i < list.size(); i++) {
                    buffer.append(',');
                    buffer.append(list.get(i));
                }
                buffer.append("];\n");
                buffer.append("var srcWidth=");
                buffer.append(stitchPattern.getWidth());
                buffer.append(";\n");
                if (shareState == 743) {
                    Bitmap bitmap = AlbumSaver.loadBitmap(work.getPixelsBitmap());
                    ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBytes);
                    // NO_WRAP keeps the base64 text on one line so the JavaScript string literal
                    // has no line breaks.
                    String b64 = Base64.encodeToString(pngBytes.toByteArray(), Base64.NO_WRAP);
                    buffer.append("var imageData = \"data:image/png;base64,");
                    buffer.append(b64);
                    buffer.append("\";\n");
                }
                buffer.append("var userAvatar=\"").append(escapeJs(userAvatar)).append("\";\n");
                buffer.append("var userName=\"").append(escapeJs(userName)).append("\";");
                shareData = buffer.toString();
                handler.sendEmptyMessage(247);
            }
        }).start();
    }

    /**
     * Created during activity construction, so the handler runs on the main thread's looper.
     * Message 36 starts the animation, 247 starts the upload, 649 handles a successful upload and
     * 278 a failed one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 36:
                    animatorView.startAnimation();
                    break;
                case 278:
                    // isAlive comes from the base class; the dialog is shown only while it reports
                    // true.
                    if (isAlive()) {
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        // retrying is cleared before the dialog so that Cancel falls back; Reload
                        // sets it again, and AlertDialog runs the button listener before it
                        // dismisses.
                        retrying = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
                        builder.setMessage(R.string.animation_failed);
                        builder.setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retrying = true;
                                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                                uploadShareData();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Without a retry the screen reverts to state 139: copy is
                                // enabled, the fixed link is used and the preview is shown.
                                if (!retrying) {
                                    findViewById(R.id.copy_link).setEnabled(true);
                                    shareState = 139;
                                    previewImage.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // Touching outside does not close the dialog, so the user must pick Reload
                        // or Cancel.
                        builder.show().setCanceledOnTouchOutside(false);
                    }
                    break;
                case 247:
                    uploadShareData();
                    break;
                case 649:
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    findViewById(R.id.copy_link).setEnabled(true);
                    retrying = false;
                    animatorView.startAnimation();
                    break;
            }
        }
    };

    /**
     * Each attempt gets a fresh UUID, so a retry writes a new file under share/userdata/ instead
     * of reusing the failed name.
     */
    public void uploadShareData() {
        uploadId = UUID.randomUUID().toString();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        storageRef.child("share/userdata/" + uploadId + ".js")
                .putBytes(shareData.getBytes())
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // State 740 adds the grid id as an id parameter; state 743 needs none
                        // because the image travels inside the payload.
                        String url = "https://share-site.example/share?name=" +
                                uploadId + (shareState == 740 ? "&id=" + shareGridId : "");
                        work.setFileBaseData(url);
                        // Persisting the URL replaces the "share_link" marker, so reopening this
                        // screen later lands in state 642.
                        new WorkService().updateWork(work);
                        handler.sendEmptyMessage(649);
                        shareData = null;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // The failure is reported to the handler, whose message 278 offers a
                        // reload that calls this method again with the same shareData.
                        handler.sendEmptyMessage(278);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is still registered only if the gallery item never arrived; any exception
        // from unregistering is ignored.
        if (galleryReceiver != null) {
            try {
                unregisterReceiver(galleryReceiver);
            } catch (Exception ignored) {
            }
            galleryReceiver = null;
        }
    }
}
