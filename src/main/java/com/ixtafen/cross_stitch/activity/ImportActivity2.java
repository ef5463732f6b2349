/*
 * Lets the user pick one image, reduce it to a grid of stitches with a limited palette, and save
 * the result as a new cross-stitch work. A picked path is decoded on a worker thread in loadImage,
 * and the handler then resets the stitch bar and calls computeUniqueColors. That method's message
 * caps the color bar and calls quantizeColors, which produces the previewBitmap that is shown and
 * later saved. Saving goes through a subscription check, a 500-coin confirmation or store dialogs
 * before saveProjectAndOpen writes a file and a database row. State survives recreation through
 * the retained fragment, and two static flags reopen dialogs.
 */
package com.ixtafen.cross_stitch.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.callback.LifecycleCallback;
import com.ixtafen.cross_stitch.cloud.BillingManager;
import com.ixtafen.cross_stitch.cloud.StoreDialogController;
import com.ixtafen.cross_stitch.dialog.ImportDialog;
import com.ixtafen.cross_stitch.dialog.PurchaseCoinsDialog;
import com.ixtafen.cross_stitch.dialog.PurchaseCoinsGridDialog;
import com.ixtafen.cross_stitch.dialog.SubscribeDialog;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.fragment.retained.ImportRetainFragment;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.BallRenderer;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.DeviceUtils;
import com.ixtafen.cross_stitch.util.PermissionChecker;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.quant.Quantizer;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Serves as listener for both seek bars, billing results, the subscribe dialog, store dialog
 * dismissal and the import dialogs, so all purchase paths return here before saving.
 */
public class ImportActivity2 extends BaseActivity implements SeekBar.OnSeekBarChangeListener, SubscribeDialog.SubscribeListener, BillingManager.BillingListener, StoreDialogController.DialogCallback, LifecycleCallback {

    //---------------------------------ui-------------------------------------------------------

    private AppCompatSeekBar seekBarStitches;
    private AppCompatSeekBar seekBarColors;

    private TextView textStitches;
    private TextView textColors;

    private ImageView imageView;

    //----------------------------------data-----------------------------------------------------

    /** 最小缩放系数与最大缩放系数 */
    private float minScale;
    /**
     * Scales are source pixels per stitch, so the smaller value gives more stitches: with a 3200
     * px longer side, minScale is 20 (160 stitches) and maxScale is about 53.33 (60 stitches).
     */
    private float maxScale;
    /** 当前缩放系数 */
    private float currentScale;
    /** 当前颜色数量 */
    private int colorCount;
    /** 上一次缩放系数 */
    private float previousScale;
    /** 上一次颜色数量 */
    private int previousColorCount;

    //----------------------------------cache----------------------------------------------------

    /** 原图 */
    private Bitmap sourceBitmap;
    /** 缩放后的图 */
    private Bitmap scaledBitmap;
    /** 颜色量化后的图 */
    private Bitmap previewBitmap;
    /** 缓存用的 Fragment，在 Activity 销毁时存储内存数据 */
    private ImportRetainFragment retainFragment;
    /** 非重复颜色数量 */
    private int uniqueColorCount;
    /** 支付界面 */
    private StoreDialogController loadingDialog;
    /** 当前是否需要支付 */
    private boolean paymentRequired = false;
    /**
     * Static so the values outlive a recreated activity. Each is set when its dialog opens and
     * cleared on dismiss, and initListeners reopens the dialog when a flag is still set.
     */
    private static boolean confirmDialogShown;
    private static boolean subscribeDialogShown;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_import;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle(R.string.edit);
    }

    /**
     * Overridden so every close, including the ones triggered by the picker or permission results,
     * plays the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
    }

    @Override
    public void initViews() {
        seekBarStitches = (AppCompatSeekBar) findViewById(R.id.seek_bar_stitches);
        seekBarColors = (AppCompatSeekBar) findViewById(R.id.seek_bar_colors);
        textStitches = (TextView) findViewById(R.id.text_stitches);
        textColors = (TextView) findViewById(R.id.text_colors);
        imageView = (ImageView) findViewById(R.id.img);
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to turn while the picked image is still being decoded
                if (sourceBitmap == null) return;
                Matrix matrix = new Matrix();
                matrix.setRotate(90, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                // Rotating by 90 degrees about the centre swaps width and height, and the result
                // replaces the source that later scaling reads.
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                float aspectRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
                // Both bounds use the longer side: minScale leaves 160 stitches along it and
                // maxScale leaves 60. A 90 degree turn keeps that side's length, so the values
                // stay the same.
                minScale = (aspectRatio < 1 ? sourceBitmap.getHeight() : sourceBitmap.getWidth()) / 160f;
                maxScale = (aspectRatio < 1 ? sourceBitmap.getHeight() : sourceBitmap.getWidth()) / 60f;
                // Sends the same message as a fresh load, so the stitch bar resets and the grid
                // and palette are rebuilt from the rotated image.
                handler.sendEmptyMessage(0x000000ef);
            }
        });
    }
    @Override
    public void initListeners() {
        seekBarStitches.setOnSeekBarChangeListener(this);
        seekBarColors.setOnSeekBarChangeListener(this);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewBitmap != null) {
                    checkVipAndSave();
                }
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        // A fragment found by tag means the activity is being recreated; a missing one is created
        // and added, and the user is sent to the picker.
        retainFragment = (ImportRetainFragment) manager.findFragmentByTag("import_retain_fragment");
        boolean configChange = true;
        if (retainFragment == null) {
            configChange = false;
            retainFragment = new ImportRetainFragment();
            manager.beginTransaction().add(retainFragment, "import_retain_fragment").commit();
        }
        // A fragment without a source bitmap means recreation happened before any image finished
        // decoding, so the picker opens again instead of restoring.
        if (!configChange || retainFragment.getSourceBitmap() == null) {
            pickImage();
        } else {
            sourceBitmap = retainFragment.getSourceBitmap();
            scaledBitmap = retainFragment.getScaledBitmap();
            minScale = retainFragment.getMinScale();
            maxScale = retainFragment.getMaxScale();
            currentScale = retainFragment.getCurrentScale();
            colorCount = retainFragment.getColorCount();
            previousScale = retainFragment.getPreviousScale();
            previousColorCount = retainFragment.getPreviousColorCount();
            previewBitmap = retainFragment.getPreviewBitmap();
            paymentRequired = retainFragment.isPaymentRequired();

            // The stitch label is rebuilt from the restored scale, using the same division as
            // onProgressChanged; for example, 3200 px at scale 40 gives 80.
            int width = (int) (sourceBitmap.getWidth() / currentScale);
            int height = (int) (sourceBitmap.getHeight() / currentScale);
            textStitches.setText(width + " x " + height);
            textColors.setText("" + colorCount);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), previewBitmap);
            // Turning filtering off keeps each stitch a hard-edged block when the small preview is
            // stretched to fill the view.
            drawable.setFilterBitmap(false);
            imageView.setImageDrawable(drawable);

            // Reopens the coin confirmation that was visible before recreation, with the same 500
            // price and listener as checkVipAndSave.
            if (confirmDialogShown) {
                ImportDialog dialog = new ImportDialog(this);
                dialog.setPrice(500);
                dialog.setListener(this);
                dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        confirmDialogShown = false;
                    }
                });
            }
            // Rebuilds the coin store dialog that was open before recreation, choosing the list or
            // grid variant by current orientation as onPurchase does.
            if (subscribeDialogShown) {
                if (loadingDialog != null) {
                    loadingDialog.register();
                }
                loadingDialog = new StoreDialogController(this);
                loadingDialog.setDismissCallback(this);
                (portrait ? new PurchaseCoinsDialog(this, loadingDialog).show()
                        : new PurchaseCoinsGridDialog(this, loadingDialog).show())
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        subscribeDialogShown = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Subscribers save at once with vip true; everyone else must confirm the 500-coin import
     * first. The flag is raised after showing so a recreation reopens the dialog.
     */
    private void checkVipAndSave() {
        if (AppConfig.subscribed) {
            saveProjectAndOpen(true);
        } else {
            ImportDialog dialog = new ImportDialog(this);
            dialog.setPrice(500);
            dialog.setListener(this);
            dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    confirmDialogShown = false;
                }
            });
            confirmDialogShown = true;
        }
    }

    @Override
    public void onPurchase() {
        // With too few coins the store opens, and paymentRequired makes onDismissed charge and
        // save once the store closes; otherwise the coins are spent and the work saved now.
        if (CoinWallet.getCoins() < 500) {
            subscribeDialogShown = true;
            paymentRequired = true;
            if (loadingDialog != null) {
                loadingDialog.register();
            }
            loadingDialog = new StoreDialogController(this);
            loadingDialog.setDismissCallback(this);
            (portrait ? new PurchaseCoinsDialog(this, loadingDialog).show()
                    : new PurchaseCoinsGridDialog(this, loadingDialog).show())
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    subscribeDialogShown = false;
                }
            });
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(this, "import_confirm");
            CoinWallet.spendCoins(500);
            saveProjectAndOpen(false);
        }
    }

    /**
     * Saves without spending coins, lowering the wallet's import counter instead.
     */
    @Override
    public void onHide() {
        CoinWallet.decrementImports();
        com.umeng.analytics.MobclickAgent.onEvent(this, "import_confirm");
        saveProjectAndOpen(false);
    }

    @Override
    public void onSubscribe() {
        // Tablets in portrait and large screens get the dialog form, and every other device gets
        // the full-screen subscribe activity.
        if ((portrait && DeviceUtils.isTablet(this)) || DeviceUtils.isLargeScreen(this)) {
            SubscribeDialog dialog;
            dialog = new SubscribeDialog(this);
            dialog.setListener(this);
            dialog.show();
        } else {
            Intent intent = new Intent(this, SubscribeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
        }
    }
    @Override
    public void onMonthlyClick() {
        // Passing this as listener routes the outcome of either plan to onPurchaseResult.
        BillingManager.getInstance().launchPurchase(this, BillingManager.monthlySku, this, false);
    }
    @Override
    public void onYearlyClick() {
        BillingManager.getInstance().launchPurchase(this, BillingManager.yearlySku, this, false);
    }
    @Override
    public void onPurchased(int requestCode, String sku) {}
    @Override
    public void onPurchaseResult(boolean purchased, String eventName) {
        // Marks the user as vip, both in preferences and in AppConfig, only for a successful
        // purchase with an event name once AppConfig.subscribed is already true.
        if (eventName != null && purchased && AppConfig.subscribed) {
            com.umeng.analytics.MobclickAgent.onEvent(this, eventName);
            PrefsHelper.putBoolean(this, "vip_user", true);
            AppConfig.vipUser = true;
        }
    }
    @Override
    public void showError(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(R.string.sure, null);
        // The positive button exists only after show(), so its color is set on the returned
        // dialog.
        builder.show().getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
    }
    @Override
    public void onAddCoins() {
        subscribeDialogShown = true;
        // Opens the store with no charge pending, so closing it leads onDismissed back to
        // checkVipAndSave, which shows the confirmation again.
        paymentRequired = false;
        if (loadingDialog != null) {
            loadingDialog.register();
        }
        loadingDialog = new StoreDialogController(this);
        loadingDialog.setDismissCallback(this);
        (portrait ? new PurchaseCoinsDialog(this, loadingDialog).show()
                : new PurchaseCoinsGridDialog(this, loadingDialog).show())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                subscribeDialogShown = false;
            }
        });
    }
    @Override
    public void onDismissed(int requestCode) {
        // After the store closes, a pending payment charges 500 coins and saves. Otherwise
        // checkVipAndSave runs again, saving directly if a subscription became active meanwhile.
        if (paymentRequired) {
            com.umeng.analytics.MobclickAgent.onEvent(this, "import_confirm");
            CoinWallet.spendCoins(500);
            saveProjectAndOpen(false);
        } else {
            checkVipAndSave();
        }
    }

    /**
     * Runs on a new thread. It writes the preview under files/pixels_bitmap named by the current
     * time, counts the preview's distinct colors, inserts a WorkDetail and opens the editor with
     * the new row id.
     */
    private void saveProjectAndOpen(final boolean vip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bitmapPath = getFilesDir().getAbsolutePath() + File.separator + "pixels_bitmap" + File.separator + System.currentTimeMillis();
                AlbumSaver.saveBitmap(previewBitmap, new File(bitmapPath));

                WorkService workService = new WorkService();
                GroupService groupService = new GroupService();

                // An initial capacity of 32 matches the palette ceiling: the color bar tops out at
                // 8 + 24 colors.
                Set<Integer> colors = new HashSet<>(32);
                for (int i = 0; i < previewBitmap.getWidth(); i++) {
                    for (int j = 0; j < previewBitmap.getHeight(); j++) {
                        colors.add(previewBitmap.getPixel(i, j));
                    }
                }

                WorkDetail workEntity = new WorkDetail();
                workEntity.setColors(colors.size());
                workEntity.setWidth(previewBitmap.getWidth());
                workEntity.setHeight(previewBitmap.getHeight());
                workEntity.setTime(System.currentTimeMillis());
                // Enable is 2 for a subscriber's save and 1 for a coin or import-counter save.
                workEntity.setEnable(vip ? 2 : 1);
                workEntity.setShared(Integer.valueOf(0));
                workEntity.setPixelsBitmap(bitmapPath);
                workEntity.setUniqueid(System.currentTimeMillis());
                workEntity.setFileBaseData("share_link");
                long id = workService.insertWork(workEntity);

                Intent intent = new Intent(ImportActivity2.this, CrossStitchActivity.class);
                // The editor gets the inserted row id plus an import flag.
                intent.putExtra("id", id);
                intent.putExtra("import", true);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);

            }
        }).start();
    }

    //-----------------------------seek bar change listener-------------------------------------

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update values here; the handler calls this directly with fromUser true
        // because its own setProgress reports false.
        if (fromUser) {
            if (seekBar == seekBarStitches) {
                // Progress runs from maxScale down to minScale in tenths of the range. With min 20
                // and max 53.33, progress 4 gives 53.33 - 4 * 3.333 = 40, so 3200 px becomes 80
                // stitches.
                currentScale = maxScale - progress * (maxScale - minScale) / 10f;
                int width = (int) (sourceBitmap.getWidth() / currentScale);
                int height = (int) (sourceBitmap.getHeight() / currentScale);
                textStitches.setText(width + " x " + height);
            } else {
                // The bar starts at 8 colors; its upper limit is set in the handler from the
                // image's distinct color count.
                colorCount = progress + 8;
                textColors.setText("" + colorCount);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Takes a snapshot at touch start so onStopTrackingTouch can tell which value changed
        // during the drag.
        previousScale = currentScale;
        previousColorCount = colorCount;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A scale change wins because rebuilding the grid also requantizes through the handler; a
        // color change alone only requantizes, and no change does nothing.
        if (currentScale != previousScale) {
            computeUniqueColors();
        } else if (previousColorCount != colorCount) {
            quantizeColors(colorCount);
        }
    }

    /**
     * Draws the whole source into a width by height bitmap, passes it through BallRenderer and
     * counts the distinct colors of the result. It then posts to the handler so the UI work runs
     * on the main thread.
     */
    private void computeUniqueColors() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scale is read when the thread runs, so a later drag that finishes first
                // changes what this thread draws.
                int width = (int) (sourceBitmap.getWidth() / currentScale);
                int height = (int) (sourceBitmap.getHeight() / currentScale);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Rect src = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                Rect dst = new Rect(0, 0, width, height);
                canvas.drawBitmap(sourceBitmap, src, dst, null);

                scaledBitmap = BallRenderer.render(bitmap);

                Set<Integer> set = new HashSet<>();
                for (int i = 0; i < scaledBitmap.getWidth(); i++) {
                    for (int j = 0; j < scaledBitmap.getHeight(); j++) {
                        set.add(scaledBitmap.getPixel(i, j));
                    }
                }
                uniqueColorCount = set.size();
                handler.sendEmptyMessage(0x00000204);
            }
        }).start();
    }

    /**
     * Runs on the calling thread, which is the UI thread from both the handler and
     * onStopTrackingTouch, and replaces the previewBitmap that saving reads.
     */
    private void quantizeColors(int colorCount) {
        com.ixtafen.quant.QuantizeConfig config = new com.ixtafen.quant.QuantizeConfig.Builder()
                .setMode(3)
                .setMaxColors(colorCount < 2 ? 2 : colorCount)
                .setThreshold(0.0F)
                .build();
        previewBitmap = Quantizer.quantize(this, scaledBitmap, config);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), previewBitmap);
        drawable.setFilterBitmap(false);
        imageView.setImageDrawable(drawable);
    }

    //-----------------------------------------permission checker--------------------------------

    @Override
    public void onBackPressed() {
        // Back reopens the picker instead of closing; the screen closes only when the picker
        // returns without a result.
        pickImage();
    }

    public void pickImage() {
        // When the check returns false nothing opens here; the selector is then started from
        // onRequestPermissionsResult for request 0x105. A single image is picked without camera,
        // answered under request 0xe5.
        if (PermissionChecker.checkReadStoragePermission(this)) {
            MultiImageSelector.create()
                    .showCamera(false)
                    .count(1)
                    .single()
                    .start(this, 0xe5);
        }
    }

    /**
     * Runs on a worker thread. A bounds-only decode picks a power-of-two sample size, and the full
     * decode then sets the scale bounds and posts the reset message.
     */
    private void loadImage(final String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        float aspectRatio = (float) options.outWidth / options.outHeight;
        // Sampling doubles until one stitch at the 160-stitch setting covers at most about 2
        // decoded pixels. A 4000 px side gives 25, then 12, 6 and 3 until 1, so inSampleSize is
        // 16; sides under 480 px stay at 1.
        final int minWidth = (aspectRatio < 1 ? options.outHeight : options.outWidth) / 160;
        int inSampleSize = 1;
        while (minWidth / inSampleSize > 2) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        sourceBitmap = BitmapFactory.decodeFile(path, options);
        // A file that fails to decode sends the user back to the picker instead of continuing with
        // no image.
        if (sourceBitmap == null) {
            pickImage();
            return;
        }

        // Bounds come from the decoded size, so they reflect sampling; the aspect ratio comes from
        // the bounds pass, which has the same orientation.
        minScale = (aspectRatio < 1 ? sourceBitmap.getHeight() : sourceBitmap.getWidth()) / 160f;
        maxScale = (aspectRatio < 1 ? sourceBitmap.getHeight() : sourceBitmap.getWidth()) / 60f;
        handler.sendEmptyMessage(0x000000ef);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0x105) {
            // A grant opens the same single-image picker as pickImage; a denial shows a toast and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MultiImageSelector.create()
                        .showCamera(false)
                        .count(1)
                        .single()
                        .start(this, 0xe5);
            } else {
                Toast.makeText(this, R.string.permission_storage, Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Created with the activity on the main thread, so worker threads post here to touch views and
     * seek bars.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // new source image: reset the stitch bar and rescale
                case 0xef:
                    // Progress 4 is the starting grid; for a 3200 px side it gives 80 stitches
                    // along that side.
                    seekBarStitches.setProgress(4);
                    onProgressChanged(seekBarStitches, 4, true);
                    computeUniqueColors();
                    break;
                // unique colors counted: limit the color bar and quantize
                case 0x204:
                    // Caps the bar at 24 above the base of 8. For example, 20 distinct colors give
                    // a max of 12 and 50 give 24; 5 give -3, so the max is 0 and colorCount
                    // becomes 5.
                    int num = uniqueColorCount - 8;
                    if (num >= 24) {
                        num = 24;
                    }
                    int max = num < 0 ? 0 : num;
                    int progress = seekBarColors.getProgress();
                    seekBarColors.setMax(max);
                    // A kept progress below the new max is preserved. A progress at or above the
                    // max is clamped, and in that case the count uses num, not max, so images with
                    // fewer than 8 colors keep their true count.
                    if (progress < max) {
                        seekBarColors.setProgress(progress);
                        textColors.setText(progress + 8+"");
                        colorCount = progress + 8;
                    } else {
                        seekBarColors.setProgress(max);
                        textColors.setText(num + 8+"");
                        colorCount = num + 8;
                    }
                    quantizeColors(colorCount);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Saves every value each time, and initListeners reads them back only when it finds the
        // fragment by tag after recreation.
        retainFragment.save(
                sourceBitmap,
                scaledBitmap,
                minScale,
                maxScale,
                currentScale,
                colorCount,
                previousScale,
                previousColorCount,
                paymentRequired,
                previewBitmap
        );
        if (loadingDialog != null) {
            loadingDialog.register();
        }
        // Drops this activity from the billing singleton so purchase results stop reaching a
        // destroyed screen.
        BillingManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, an empty first path or a missing file closes the screen; otherwise
        // decoding moves to a worker thread.
        if (requestCode == 0xe5) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
                overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
                return;
            }
            final List<String> selectResult = data.getStringArrayListExtra("select_result");
            String path = selectResult.get(0);
            if (path == null) {
                finish();
                overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                finish();
                overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadImage(selectResult.get(0));
                }
            }).start();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
