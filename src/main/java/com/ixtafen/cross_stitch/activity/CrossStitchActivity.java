/*
 * Runs the stitching screen. initData resolves the work from the intent's id, optionally replacing
 * it with a fresh copy, restores the canvas from a stored StitchPattern, a serialized legacy
 * CrossStitch file or the plain pixel bitmap, and builds one palette ball per colour.
 * CrossStitchView reports progress through the listener callbacks, which toggle buttons and
 * counters, mark balls finished and call finishWork once nothing remains. showTip, onPurchase,
 * onHide and grantTip share tipType, and the protect array runs parallel to the colours and balls.
 * save() writes pattern, fill bitmap and work row; onPause saves only when the view reports
 * unsaved changes.
 */
package com.ixtafen.cross_stitch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ew.sdk.SDKAgent;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.bean.CrossStitch;
import com.ixtafen.cross_stitch.callback.LifecycleCallback;
import com.ixtafen.cross_stitch.cloud.StoreDialogController;
import com.ixtafen.cross_stitch.dialog.FinishShareDialog;
import com.ixtafen.cross_stitch.dialog.PurchaseCoinsDialog;
import com.ixtafen.cross_stitch.dialog.PurchaseCoinsGridDialog;
import com.ixtafen.cross_stitch.dialog.TipDialog;
import com.ixtafen.cross_stitch.entity.ItemInfo;
import com.ixtafen.cross_stitch.entity.StitchPattern;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.CrossStitchService;
import com.ixtafen.cross_stitch.service.GalleryService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.view.ColorBallView;
import com.ixtafen.cross_stitch.view.CrossStitchView;
import com.ixtafen.cross_stitch.view.PadColorBallView;
import com.ixtafen.cross_stitch.view.PreView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * The stitching screen: the pattern of one work on the canvas, its palette below, the overview in
 * the corner. Progress is saved on leaving and along the way; a finished picture goes to the
 * gallery.
 */
public class CrossStitchActivity extends BaseActivity implements CrossStitchView.CrossStitchListener,
        View.OnClickListener, LifecycleCallback, StoreDialogController.DialogCallback {

    /**
     * Coin prices of the three tips; onPurchase maps tipType to these same constants, so a new tip
     * type needs its price there too.
     */
    private static final int UNPICK_PRICE = 100;
    private static final int PROTECT_PRICE = 300;
    private static final int REMOVE_ADS_PRICE = 3000;

    private CrossStitchView crossStitchView;
    private PreView preView;
    private LinearLayout palette;
    private TextView remainText;
    private TextView errorText;
    private View undoButton, redoButton, zoomInButton, zoomOutButton;

    private WorkDetail work;
    /**
     * Indexed like the colour list: balls[i] shows colour i and piece symbol (char) i.
     */
    private View[] balls;
    /**
     * Protection flag per colour, the same length as the palette; the view reads this very array
     * through getCompletedStates, so changes made in grantTip are seen without copying.
     */
    private boolean[] protect;
    /** Piece index of the selected ball, -1 for the eraser. */
    private int selected = -1;
    /** Type of the tip dialog on screen: 1 clear errors, 2 protect a colour, 3 remove ads. */
    private int tipType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cross_stitch;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle("");
    }

    @Override
    public void initViews() {
        crossStitchView = (CrossStitchView) findViewById(R.id.cross_stitch_view);
        preView = (PreView) findViewById(R.id.preview);
        palette = (LinearLayout) findViewById(R.id.palette);
        remainText = (TextView) findViewById(R.id.remain);
        errorText = (TextView) findViewById(R.id.error);
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        zoomInButton = findViewById(R.id.zoom_in);
        zoomOutButton = findViewById(R.id.zoom_out);
        for (int id : new int[]{R.id.undo, R.id.redo, R.id.zoom_in, R.id.zoom_out, R.id.eraser, R.id.protect,
                R.id.remain, R.id.error, R.id.clear_errors, R.id.remove_ads}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Without the return, the rest of initData would still load the work after finish().
        if (intent.getBooleanExtra("sub", false) && !AppConfig.subscribed) {
            // opened through a subscription that has ended: the offer comes first
            startActivity(new Intent(this, SubscribeActivity.class));
            finish();
            return;
        }
        WorkService workService = new WorkService();
        // A missing id becomes 0; when no work is found the screen closes before any view is set
        // up.
        work = workService.loadWork(intent.getLongExtra("id", 0));
        if (work == null) {
            finish();
            return;
        }
        // The copy made by startAnew carries neither the stitch id nor the position data, so the
        // loading below does not pick up saved progress from the source work.
        if (intent.getBooleanExtra("new", false)) {
            work = startAnew(workService, work, intent.getLongExtra("g_id", 0));
        }
        crossStitchView.setCrossStitchListener(this);
        crossStitchView.setPreViewListener(preView);
        preView.setPortrait(portrait);

        List<Integer> colors;
        // Sources in order of preference: the StitchPattern row the work points to, then the
        // legacy serialized file, then the bare pixel bitmap for a work never stitched.
        if (work.getCrossStitchId() != null) {
            StitchPattern data = new CrossStitchService().loadCrossStitch(work.getCrossStitchId());
            colors = crossStitchView.restoreFromData(data);
            protect = data.getFlagArray();
        } else if (work.getPositionData() != null) {
            CrossStitch stitch = readLegacy(work.getPositionData());
            colors = crossStitchView.restoreFromStitch(stitch);
            protect = stitch.getProtectes();
        } else {
            colors = crossStitchView.setPattern(AlbumSaver.loadBitmap(work.getPixelsBitmap()));
        }
        // All three restore paths report too many colours as a null list, and the screen closes
        // with a toast.
        if (colors == null) {
            Toast.makeText(this, R.string.too_many_colors, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Stored flags are dropped when their count does not match the palette, for example 12
        // flags for 10 colours, so protect[i] is always within range for every ball.
        if (protect == null || protect.length != colors.size()) {
            protect = new boolean[colors.size()];
        }
        buildPalette(colors);
        // Hidden for anyone who removed ads or is a VIP user, as the ad-removal tip would grant
        // nothing new.
        findViewById(R.id.remove_ads).setVisibility(AppConfig.adsRemoved || AppConfig.vipUser ? View.GONE : View.VISIBLE);
    }

    /** A fresh copy of the work in the same group and place, to be stitched from the start. */
    private WorkDetail startAnew(WorkService workService, WorkDetail source, long groupId) {
        // Copies the picture, price, place and size fields but resets shared to 0, so finishWork
        // offers the share reward again for the new copy.
        WorkDetail copy = new WorkDetail();
        copy.setPixelsBitmap(source.getPixelsBitmap());
        copy.setSrcBitmap(source.getSrcBitmap());
        copy.setPrice(source.getPrice());
        copy.setEnable(source.getEnable());
        copy.setPos(source.getPos());
        copy.setCopyright(source.getCopyright());
        copy.setWidth(source.getWidth());
        copy.setHeight(source.getHeight());
        copy.setColors(source.getColors());
        copy.setShared(0);
        copy.setFileBaseData("share_link");
        // Time and unique id both take the current time; the unique id later names the copy's
        // gallery picture in finishWork.
        copy.setTime(System.currentTimeMillis());
        copy.setUniqueid(System.currentTimeMillis());
        // The row is loaded again by the id the insert returned, so the activity works with the
        // stored record and its generated id.
        long id = workService.insertWorkInGroup(copy, groupId);
        return workService.loadWork(id);
    }

    /**
     * Reads the file with Java serialization; any failure, such as a missing file or an unknown
     * class, becomes an IllegalStateException naming the path, and initData does not catch it.
     */
    private static CrossStitch readLegacy(String path) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            CrossStitch stitch = (CrossStitch) in.readObject();
            in.close();
            return stitch;
        } catch (Exception e) {
            throw new IllegalStateException("Saved progress can't be read: " + path, e);
        }
    }

    /**
     * The four icon bitmaps are decoded once and shared by every ball, and the ball class depends
     * on isTablet. The previously selected piece is restored only when it is within the palette: a
     * saved position 12 with 10 colours becomes -1, the eraser.
     */
    private void buildPalette(List<Integer> colors) {
        Bitmap ball = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ball);
        Bitmap finishedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ball_finished);
        Bitmap protectedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ball_protected);
        Bitmap bottomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ball_bottom);
        int size = getResources().getDimensionPixelSize(R.dimen.ball_size);
        boolean[] finished = crossStitchView.getFinished();
        selected = crossStitchView.getSelectedCharPos() < colors.size() ? crossStitchView.getSelectedCharPos() : -1;
        balls = new View[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            // Final copy of the loop index for the click listener.
            final int index = i;
            View view;
            if (isTablet) {
                PadColorBallView pad = new PadColorBallView(this, ball, finishedIcon, protectedIcon, bottomIcon, size);
                pad.setData(colors.get(i), (char) i, i == selected, finished[i], protect[i]);
                view = pad;
            } else {
                ColorBallView phone = new ColorBallView(this, ball, finishedIcon, protectedIcon, bottomIcon, size, false);
                phone.setData(colors.get(i), (char) i, i == selected, finished[i], protect[i]);
                view = phone;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBall(index);
                }
            });
            palette.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            balls[i] = view;
        }
    }

    /**
     * The old ball is cleared before the new one is marked, and the view's protect mode follows
     * the chosen colour's flag; an index of -1 switches the view to the eraser.
     */
    private void selectBall(int index) {
        if (selected >= 0) {
            balls[selected].setSelected(false);
        }
        selected = index;
        findViewById(R.id.eraser).setSelected(index < 0);
        if (index >= 0) {
            balls[index].setSelected(true);
            crossStitchView.selectPiece((char) index);
            crossStitchView.setProtectMode(protect[index]);
        } else {
            crossStitchView.selectEraser();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each undo or redo returns whether a further step exists, and that value enables or
            // disables the button.
            case R.id.undo:
                undoButton.setEnabled(crossStitchView.undo());
                break;
            case R.id.redo:
                redoButton.setEnabled(crossStitchView.redo());
                break;
            case R.id.zoom_in:
                crossStitchView.zoomIn();
                break;
            case R.id.zoom_out:
                // Zoom out only resets a zoomed view; in fit mode the tap does nothing.
                if (crossStitchView.isFitMode()) {
                    break;
                }
                crossStitchView.resetZoom();
                break;
            case R.id.eraser:
                selectBall(-1);
                break;
            case R.id.remain:
                crossStitchView.locateNextRemain();
                break;
            case R.id.error:
                crossStitchView.locateNextError();
                break;
            case R.id.clear_errors:
                showTip(1, UNPICK_PRICE);
                break;
            case R.id.protect:
                // Protection is only offered for a selected colour that is not yet protected; with
                // the eraser chosen (-1) the tap is ignored.
                if (selected >= 0 && !protect[selected]) {
                    showTip(2, PROTECT_PRICE);
                }
                break;
            case R.id.remove_ads:
                showTip(3, REMOVE_ADS_PRICE);
                break;
        }
    }

    /**
     * Records the type so the dialog's callbacks know what to grant; for type 2 the dialog shows
     * the symbol of the selected colour, which onClick has already checked is not the eraser.
     */
    private void showTip(int type, int amount) {
        tipType = type;
        TipDialog dialog = new TipDialog(this).setType(type).setAmount(amount).setListener(this);
        if (type == 2) {
            dialog.setThreadSymbol(CrossStitchView.symbols[selected]);
        }
        dialog.show();
    }

    /** Pay the tip's price in coins; with too few, the coin store opens. */
    @Override
    public void onPurchase() {
        // Example: buying protection (type 2) with 250 coins finds 250 < 300, so the coin store
        // opens and nothing is spent or granted.
        int price = tipType == 1 ? UNPICK_PRICE : tipType == 2 ? PROTECT_PRICE : REMOVE_ADS_PRICE;
        if (CoinWallet.getCoins() < price) {
            onAddCoins();
            return;
        }
        CoinWallet.spendCoins(price);
        grantTip();
    }

    /** The free way: a free clear for errors, a video for the others (when the ads have one). */
    @Override
    public void onHide() {
        // Only clearing errors has a free allowance; when none is left, or for the other tips, a
        // video is shown if the SDK has one, and nothing is granted in this method.
        if (tipType == 1 && CoinWallet.getClears() > 0) {
            CoinWallet.decrementClears();
            grantTip();
        } else if (SDKAgent.hasVideo()) {
            SDKAgent.showVideo();
        }
    }

    /**
     * Clearing errors saves at once; protection only marks the view unsaved, so the next onPause
     * stores it; ad removal is kept in preferences rather than in the work.
     */
    private void grantTip() {
        if (tipType == 1) {
            crossStitchView.clearErrors();
            save();
        } else if (tipType == 2) {
            protect[selected] = true;
            crossStitchView.setProtectMode(true);
            // The ball is either the phone or the tablet view class, so the cast follows its
            // actual type.
            if (balls[selected] instanceof ColorBallView) {
                ((ColorBallView) balls[selected]).setProtected(true);
            } else {
                ((PadColorBallView) balls[selected]).setProtected(true);
            }
            balls[selected].invalidate();
            crossStitchView.setSaved(false);
        } else {
            AppConfig.adsRemoved = true;
            PrefsHelper.putBoolean(this, "ads_removed", true);
            findViewById(R.id.remove_ads).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubscribe() {
        startActivity(new Intent(this, SubscribeActivity.class));
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
    }

    @Override
    public void onAddCoins() {
        StoreDialogController controller = new StoreDialogController(this);
        controller.setDismissCallback(this);
        if (portrait) {
            new PurchaseCoinsDialog(this, controller).show();
        } else {
            new PurchaseCoinsGridDialog(this, controller).show();
        }
    }

    @Override
    public void onDismissed(int coins) {
    }

    /** Stores the progress, the stitched picture and the work, and tells the group screen. */
    private void save() {
        CrossStitchService service = new CrossStitchService();
        // A stitch id whose row cannot be loaded gives null and falls into the insert branch,
        // replacing the stale id.
        StitchPattern data = work.getCrossStitchId() == null ? null : service.loadCrossStitch(work.getCrossStitchId());
        if (data != null) {
            crossStitchView.saveToData(data);
            service.updateCrossStitch(data);
        } else {
            work.setCrossStitchId(service.insertCrossStitch(crossStitchView.getData()));
            work.setPositionData(null);
        }
        File fill = new File(new File(getFilesDir(), "fill_bitmap"), work.getId() + ".png");
        AlbumSaver.saveBitmap(crossStitchView.getFillBitmap(), fill);
        work.setFillBitmap(fill.getAbsolutePath());
        new WorkService().updateWork(work);
        crossStitchView.setSaved(true);
        sendBroadcast(new Intent("com.cross.stitch.group_update_action"));
    }

    /** The last cell is stitched and no error is left: the picture is finished. */
    private void finishWork() {
        // The finished flag is set before save(), so the stored row is marked finished; the
        // gallery copy is named by the unique id rather than the row id.
        work.setFinished(1);
        save();
        File picture = new File(new File(getFilesDir(), "gallery"), work.getUniqueid() + ".png");
        AlbumSaver.saveBitmap(crossStitchView.getFillBitmap(), picture);
        new GalleryService().insertGalleryItem(new ItemInfo(null, picture.getAbsolutePath(), work.getUniqueid(), 0));
        sendBroadcast(new Intent("com.cross.stitch.gallery_update_action"));

        // The rate prompt is armed only on exactly the third finished picture: a counter going
        // from 2 to 3 sets it, and the fourth and later finishes do not.
        int rateCounter = PrefsHelper.getInt(this, "rate_counter", 0) + 1;
        PrefsHelper.putInt(this, "rate_counter", rateCounter);
        if (rateCounter == 3) {
            AppState.rateDialogPending = true;
        }

        // The reward is offered unless the work is recorded as shared (1); a null shared value
        // counts as not shared.
        final boolean reward = work.getShared() == null || work.getShared() != 1;
        FinishShareDialog finishDialog = new FinishShareDialog(this);
        finishDialog.setRewardVisible(reward);
        final AlertDialog dialog = finishDialog.show();
        finishDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Every button dismisses the dialog, and only the price button goes on to the
                // share screen with the work's ids and the reward flag.
                if (v.getId() == R.id.price) {
                    Intent intent = new Intent(CrossStitchActivity.this, ShareActivity.class);
                    intent.putExtra("id", work.getUniqueid());
                    intent.putExtra("wid", work.getId());
                    intent.putExtra("show_coins", reward);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // work is null when initData closed the screen early, and then there is nothing to save.
        if (work != null && !crossStitchView.isSaved()) {
            save();
        }
    }

    @Override
    public void onBackPressed() {
        // Users who still see ads get the "main" interstitial when leaving, if one is loaded.
        if (!AppConfig.adsRemoved && !AppConfig.vipUser && SDKAgent.hasInterstitial("main")) {
            SDKAgent.showInterstitial(this, "main");
        }
        // Started before super.onBackPressed so the clear-top intent lands on the main screen
        // rather than the previous one.
        if (getIntent().getBooleanExtra("import", false)) {
            // an import goes home, not back to the import screen it came from
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }

    @Override
    public void onPieceCompleted(char symbol) {
        setFinished(symbol, true);
    }

    @Override
    public void onPieceUncompleted(char symbol) {
        setFinished(symbol, false);
    }

    /**
     * The piece symbol is its palette index, as set in buildPalette.
     */
    private void setFinished(int index, boolean finished) {
        if (balls[index] instanceof ColorBallView) {
            ((ColorBallView) balls[index]).setFinished(finished);
        } else {
            ((PadColorBallView) balls[index]).setFinished(finished);
        }
    }

    @Override
    public void onZoomChanged(boolean fit) {
        zoomOutButton.setEnabled(!fit);
    }

    /**
     * State 0 disables the preview and zoom out, state 2 disables zoom in, and any other value
     * enables all three.
     */
    @Override
    public void onStateChanged(int state) {
        preView.setEnabled(state != 0);
        zoomInButton.setEnabled(state != 2);
        zoomOutButton.setEnabled(state != 0);
    }

    @Override
    public void onFinished() {
        remainText.setVisibility(View.GONE);
    }

    @Override
    public void onRemainChanged(int count) {
        remainText.setVisibility(View.VISIBLE);
        remainText.setText(String.format(getString(R.string.remain_cells), count));
        // The picture counts as finished only with no cell left, no error left and not already
        // finished, so finishWork runs once per work even if the count reaches 0 again.
        if (count == 0 && crossStitchView.getErrorNum() == 0 && work.getFinished() != 1) {
            finishWork();
        }
    }

    @Override
    public void onErrorChanged(int count) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(String.format(getString(R.string.error_cells), count));
        findViewById(R.id.clear_errors).setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorsCleared() {
        errorText.setVisibility(View.GONE);
        findViewById(R.id.clear_errors).setVisibility(View.GONE);
    }

    @Override
    public void onUndoAvailable() {
        redoButton.setEnabled(true);
    }

    @Override
    public void onRedoCleared() {
        redoButton.setEnabled(false);
    }

    /**
     * The view asks for an immediate save when its state is reset.
     */
    @Override
    public void onStateReset() {
        save();
    }

    /**
     * Marks the work as touched now; the time is stored with the next save.
     */
    @Override
    public void onFirstEdit() {
        work.setTime(System.currentTimeMillis());
    }

    @Override
    public void onHistoryChanged() {
        undoButton.setEnabled(true);
    }

    @Override
    public boolean[] getCompletedStates() {
        return protect;
    }

    /**
     * Height of the preview's parent, which the view uses as its bottom edge.
     */
    @Override
    public int getViewBottom() {
        return ((View) preView.getParent()).getHeight();
    }
}
