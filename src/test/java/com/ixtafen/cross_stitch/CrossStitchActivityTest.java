/*
 * Drives the stitching screen end to end. Each test writes a small grid of colours to a PNG,
 * stores it as a work row, opens the screen on that row's id and acts through palette clicks,
 * button clicks and synthesized taps on the canvas. Taps are turned into pixel positions with the
 * zoomed cell size, so every test clicks zoom_in before tapping. Results are read from the canvas
 * counters, the labels, the database, the wallet and the latest dialog. The controller and canvas
 * fields are replaced on each open, so a reopened work is checked through the new activity.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtafen.cross_stitch.activity.CrossStitchActivity;
import com.ixtafen.cross_stitch.activity.ShareActivity;
import com.ixtafen.cross_stitch.entity.ItemInfo;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.GalleryService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.view.CrossStitchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CrossStitchActivityTest extends AppTestCase {

    /**
     * All three are fully opaque, with alpha byte 0xFF, and all three differ, so each forms its
     * own palette entry.
     */
    private static final int R_ = 0xFFE53935, G_ = 0xFF43A047, B_ = 0xFF1E88E5;
    /** 4 columns by 3 rows: red 3 cells, green 5, blue 4. */
    private static final int[][] PATTERN = {
            {R_, R_, G_, G_},
            {R_, B_, B_, G_},
            {B_, B_, G_, G_}};
    /** The canvas's zoomed cell: 3/5 of the 100 px blank tile. */
    private static final int CELL = 60;

    /**
     * Set by open; tests call pause, stop and destroy on it to make the screen save its progress.
     */
    private ActivityController<CrossStitchActivity> controller;
    private CrossStitchView canvas;

    /**
     * Package-private and static so GalleryShareTest reuses it. rows[r][c] becomes pixel (x = c, y
     * = r), and the width comes from rows[0], so every row must be at least that long. The
     * nanoTime file name keeps several inserts in one test from overwriting each other's PNG; the
     * returned value is the id that open passes as the id extra.
     */
    static long insertWork(int[][] rows) {
        Bitmap bitmap = Bitmap.createBitmap(rows[0].length, rows.length, Bitmap.Config.ARGB_8888);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                bitmap.setPixel(c, r, rows[r][c]);
            }
        }
        File file = new File(app().getFilesDir(), "pixels_bitmap/test" + System.nanoTime() + ".png");
        AlbumSaver.saveBitmap(bitmap, file);
        WorkDetail work = new WorkDetail();
        work.setPixelsBitmap(file.getAbsolutePath());
        work.setWidth(bitmap.getWidth());
        work.setHeight(bitmap.getHeight());
        work.setColors(32);
        work.setEnable(1);
        work.setShared(0);
        // share_link is the mark GalleryShareTest later expects to be replaced once the share link
        // has been uploaded.
        work.setFileBaseData("share_link");
        work.setUniqueid(System.currentTimeMillis());
        return new WorkService().insertWork(work);
    }

    private CrossStitchActivity open(long workId) {
        controller = Robolectric.buildActivity(CrossStitchActivity.class,
                new Intent(app(), CrossStitchActivity.class).putExtra("id", workId)).setup();
        // Half a second of looper time lets the screen finish loading the pattern before the
        // canvas is looked up and counted.
        idle(500);
        canvas = (CrossStitchView) controller.get().findViewById(R.id.cross_stitch_view);
        return controller.get();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        idle(500);
    }

    private void pickColour(int index) {
        ((LinearLayout) controller.get().findViewById(R.id.palette)).getChildAt(index).performClick();
    }

    private void tap(int row, int col) {
        long now = SystemClock.uptimeMillis();
        // Centre of cell (row, col) in canvas pixels; for row 0, col 3 it is x = 3 * 60 + 30 =
        // 210, y = 30. This holds only after zoom_in, because CELL is the zoomed size.
        float x = col * CELL + CELL / 2f, y = row * CELL + CELL / 2f;
        // A down and an up at the same point 50 ms apart make a single tap on that cell.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void opensThePatternWithItsPalette() {
        CrossStitchActivity activity = open(insertWork(PATTERN));

        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.palette)).getChildCount());
        // 12 is every cell of the 4 by 3 grid, 3 red + 5 green + 4 blue, with nothing stitched
        // yet.
        assertEquals(12, canvas.getRemainNum());
    }

    @Test
    public void stitchingCountsRightAndWrongCellsAndUndoRestores() {
        open(insertWork(PATTERN));
        // Palette children are taken to be in red, green, blue order, the same mapping the loop in
        // the finishing test relies on.
        pickColour(0);
        click(R.id.zoom_in);

        // (0, 0) is red, so the red stitch is right and leaves 11; (0, 3) is green, so red there
        // counts as 1 wrong.
        tap(0, 0);
        assertEquals(11, canvas.getRemainNum());
        assertEquals("11 left", text(R.id.remain));
        tap(0, 3);
        assertEquals(1, canvas.getErrorNum());
        assertEquals("1 wrong", text(R.id.error));

        // Undo works newest first: the first undo removes the wrong stitch, the second the right
        // one, leaving 12 and nothing more to undo; redo then reapplies the right stitch.
        click(R.id.undo);
        assertEquals(0, canvas.getErrorNum());
        click(R.id.undo);
        assertEquals(12, canvas.getRemainNum());
        assertFalse(controller.get().findViewById(R.id.undo).isEnabled());
        click(R.id.redo);
        assertEquals(11, canvas.getRemainNum());
    }

    @Test
    public void leavingSavesTheProgressAndReopeningRestoresIt() {
        long id = insertWork(PATTERN);
        open(id);
        // Green on (0, 2) is right and green on (0, 0), a red cell, is wrong, which is why the
        // reopened screen must show 11 left and 1 wrong.
        pickColour(1);
        click(R.id.zoom_in);
        tap(0, 2);
        tap(0, 0);
        // Pausing through destroying is what saves: the row gets a cross-stitch id, the fill
        // bitmap is written as a file, and a group update broadcast goes out.
        controller.pause().stop().destroy();

        WorkDetail work = new WorkService().loadWork(id);
        assertNotNull(work.getCrossStitchId());
        assertTrue(new File(work.getFillBitmap()).isFile());
        assertTrue(shadowOf(app()).getBroadcastIntents().toString().contains("com.cross.stitch.group_update_action"));

        open(id);
        assertEquals(11, canvas.getRemainNum());
        assertEquals(1, canvas.getErrorNum());
    }

    @Test
    public void finishingThePictureListsItInTheGalleryAndOffersSharing() {
        long id = insertWork(PATTERN);
        open(id);
        click(R.id.zoom_in);
        // Each colour is picked and then only its own cells are tapped, 3 + 5 + 4 = 12 taps with
        // no mistakes, which completes the picture.
        for (int colour = 0; colour < 3; colour++) {
            pickColour(colour);
            int value = colour == 0 ? R_ : colour == 1 ? G_ : B_;
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 4; c++) {
                    if (PATTERN[r][c] == value) {
                        tap(r, c);
                    }
                }
            }
        }

        WorkDetail work = new WorkService().loadWork(id);
        assertEquals(1, work.getFinished());
        // The gallery row is looked up by the work's uniqueid, not by its row id.
        ItemInfo item = new GalleryService().loadGalleryItem(work.getUniqueid());
        assertTrue(new File(item.getPath()).isFile());
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The price view of the dialog shown on completion is what starts ShareActivity, with the
        // uniqueid as its id extra.
        dialog.findViewById(R.id.price).performClick();
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(work.getUniqueid(), share.getLongExtra("id", 0));
    }

    @Test
    public void unpickingMistakesCostsCoinsOrAFreeClear() {
        // Red on (0, 3) and (1, 3), both green cells, makes 2 errors; paying clears both and takes
        // 150 down to 50, so that clear cost 100 coins.
        CoinWallet.setCoins(150);
        open(insertWork(PATTERN));
        pickColour(0);
        click(R.id.zoom_in);
        tap(0, 3);
        tap(1, 3);

        click(R.id.clear_errors);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.price).performClick();
        assertEquals(0, canvas.getErrorNum());
        assertEquals(50, CoinWallet.getCoins());

        // Red on (2, 3) makes a new error; with one free clear stored, free_unpick removes it,
        // uses that clear up and leaves the coins at 50.
        tap(2, 3);
        CoinWallet.setClears(1);
        click(R.id.clear_errors);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.free_unpick).performClick();
        assertEquals(0, canvas.getErrorNum());
        assertEquals(0, CoinWallet.getClears());
        assertEquals(50, CoinWallet.getCoins());
    }

    @Test
    public void aProtectedThreadOnlyStitchesItsOwnCells() {
        // Protecting red costs 300 coins, 1000 down to 700; afterwards red on the green cell (0,
        // 3) adds no error, while (0, 1), a red cell, still stitches.
        CoinWallet.setCoins(1000);
        open(insertWork(PATTERN));
        pickColour(0);
        click(R.id.protect);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.price).performClick();
        assertEquals(700, CoinWallet.getCoins());
        click(R.id.zoom_in);

        tap(0, 3);
        assertEquals(0, canvas.getErrorNum());
        tap(0, 1);
        assertEquals(11, canvas.getRemainNum());
    }

    @Test
    public void tooFewCoinsForATipOpenTheCoinStore() {
        // 10 coins is below the protect price, so clicking price opens a dialog holding
        // purchae_list and leaves the coins unchanged.
        CoinWallet.setCoins(10);
        open(insertWork(PATTERN));
        pickColour(0);
        click(R.id.protect);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.price).performClick();
        View store = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.purchae_list);
        assertNotNull(store);
        assertEquals(10, CoinWallet.getCoins());
    }

    @Test
    public void aPatternOfMoreThan32ColoursIsRefused() {
        int[][] rows = new int[1][33];
        for (int c = 0; c < 33; c++) {
            // 33 distinct opaque colours, blue values 0, 7, ..., 224, one more than the 32 the
            // test name allows.
            rows[0][c] = 0xFF000000 | (c * 7);
        }
        CrossStitchActivity activity = open(insertWork(rows));

        // The refusal happens during setup: the activity finishes itself and shows the
        // too_many_colors toast.
        assertTrue(activity.isFinishing());
        assertEquals(app().getString(R.string.too_many_colors), ShadowToast.getTextOfLatestToast());
    }
}
