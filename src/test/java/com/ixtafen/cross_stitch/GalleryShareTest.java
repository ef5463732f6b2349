/*
 * Covers sharing and the gallery that finished pictures feed. A two-cell pattern is stitched to
 * the end through the real stitching screen, which lists it in the gallery, and then ShareActivity
 * or the gallery page of MainActivity is opened on it. The share tests check the one-time coin
 * reward, a share target that is not installed, and the background upload that replaces the
 * pending share-link mark. The gallery tests check deleting, saving to the album, and that page
 * and zoom survive a rebuild, and the share background view is drawn straight into a bitmap.
 * Several tests open the gallery more than once, so they depend on AppTestCase having reset the
 * gallery's static page and zoom state.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtafen.cross_stitch.activity.CrossStitchActivity;
import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.activity.ShareActivity;
import com.ixtafen.cross_stitch.entity.ItemInfo;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.GalleryService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.ImageLoader;
import com.ixtafen.cross_stitch.view.ShareAnimatorBgView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class GalleryShareTest extends AppTestCase {

    /** Stitches a two-cell pattern to the end, which lists it in the gallery; returns the work. */
    private static WorkDetail finishAPicture() {
        // One row, red then blue, so palette children 0 and 1 each match exactly one cell.
        long id = CrossStitchActivityTest.insertWork(new int[][]{{0xFFE53935, 0xFF1E88E5}});
        ActivityController<CrossStitchActivity> controller = Robolectric.buildActivity(CrossStitchActivity.class,
                new Intent(app(), CrossStitchActivity.class).putExtra("id", id)).setup();
        idle(500);
        View canvas = controller.get().findViewById(R.id.cross_stitch_view);
        controller.get().findViewById(R.id.zoom_in).performClick();
        idle(500);
        for (int col = 0; col < 2; col++) {
            ((LinearLayout) controller.get().findViewById(R.id.palette)).getChildAt(col).performClick();
            long now = SystemClock.uptimeMillis();
            // x = col * 60 + 30 gives 30 and 90, the centres of the two zoomed 60 px cells; y = 30
            // is the centre of the only row.
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, col * 60 + 30, 30, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, col * 60 + 30, 30, 0));
            idle(50);
        }
        // Destroying the screen saves its state, so the row read back afterwards carries the
        // finished picture.
        controller.pause().stop().destroy();
        return new WorkService().loadWork(id);
    }

    private ActivityController<ShareActivity> openShare(WorkDetail work) {
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app(), ShareActivity.class).putExtra("id", work.getUniqueid()).putExtra("wid", (long) work.getId())).setup();
        idle(500);
        return share;
    }

    @Test
    public void theFirstShareOfAPictureGrantsTwoHundredCoinsOnce() throws Exception {
        CoinWallet.setCoins(0);
        WorkDetail work = finishAPicture();
        ActivityController<ShareActivity> share = openShare(work);

        share.get().findViewById(R.id.share_more).performClick();
        // share_more starts a system chooser rather than a particular app.
        Intent chooser = shadowOf(share.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Pausing and then resuming stands for coming back from the chooser; the 200 coins appear
        // only after the resume and the idle that follows.
        share.pause().resume();
        idle(500);
        assertEquals(200, CoinWallet.getCoins());

        share.get().findViewById(R.id.share_more).performClick();
        share.pause().resume();
        assertEquals(200, CoinWallet.getCoins());
        // The claim is stored on the gallery row, which is why a new ShareActivity for the same
        // picture grants nothing and hides coins_info.
        assertEquals(1, (int) new GalleryService().loadGalleryItem(work.getUniqueid()).getCoinsClaimed());

        ActivityController<ShareActivity> again = openShare(work);
        again.get().findViewById(R.id.share_more).performClick();
        again.pause().resume();
        assertEquals(200, CoinWallet.getCoins());
        assertEquals(View.GONE, again.get().findViewById(R.id.coins_info).getVisibility());
    }

    @Test
    public void aShareTargetThatIsNotInstalledSaysSoAndGrantsNothing() throws Exception {
        CoinWallet.setCoins(0);
        ActivityController<ShareActivity> share = openShare(finishAPicture());

        // Robolectric's package manager has no share apps installed, so this target is missing: a
        // toast appears, no activity starts and the wallet stays at 0.
        share.get().findViewById(R.id.share_fb).performClick();
        share.pause().resume();

        assertEquals(app().getString(R.string.facebook_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share.get()).getNextStartedActivity());
        assertEquals(0, CoinWallet.getCoins());
    }

    @Test
    public void aPendingShareLinkIsUploadedAndReplacesTheMark() throws Exception {
        WorkDetail work = finishAPicture();
        assertEquals("share_link", work.getFileBaseData());
        openShare(work);
        // The upload runs in the background, so waitFor keeps polling the database until the
        // share_link mark is gone.
        waitFor(() -> !"share_link".equals(new WorkService().loadWork(work.getId()).getFileBaseData()));

        String link = new WorkService().loadWork(work.getId()).getFileBaseData();
        // The new value ends with the upload's name after name=, and the + 5 skips those five
        // characters; that name must match a .js file written under the app's Firebase Storage
        // files.
        String upload = link.substring(link.indexOf("name=") + 5);
        assertTrue(new File(app().getFilesDir(), "firebase-storage/demo-bucket.example/share/userdata/" + upload + ".js").isFile());
    }

    @Test
    public void theShareBackgroundTintsItsWholeHeightWithThePicture() {
        // Left column red and right column blue, three rows high, so the left and right halves of
        // the drawn view should tint differently.
        Bitmap picture = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 3; y++) {
            picture.setPixel(0, y, 0xFFE53935);
            picture.setPixel(1, y, 0xFF1E88E5);
        }
        ShareAnimatorBgView background = new ShareAnimatorBgView(app());
        background.setPixelBitmap(picture);
        background.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        background.layout(0, 0, 200, 300);
        Bitmap drawn = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(drawn));

        // y = 290 is within the last 10 px of the 300 px view, and x = 50 and x = 150 fall in its
        // left and right halves, so different colours there show the tint reaches the bottom.
        assertNotEquals(drawn.getPixel(50, 290), drawn.getPixel(150, 290));
    }

    private MainActivity openGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu entry 1 switches MainActivity to the gallery page; the following second of looper
        // time lets the pictures load.
        main.onMenuSelected(1);
        idle(1000);
        return main;
    }

    private static void zoomAndDeleteTheFirstPicture(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image).performClick();
        idle(500);
        main.findViewById(R.id.file_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    @Test
    public void aZoomClosedByDeletingTheLastPictureStaysClosedWhenTheGalleryOpensAgain() throws Exception {
        // Deleting the only picture closes the zoom, and a gallery opened afterwards must show the
        // empty view with img still invisible, not a zoom brought back.
        finishAPicture();
        zoomAndDeleteTheFirstPicture(openGallery());

        MainActivity again = openGallery();

        assertEquals(View.VISIBLE, again.findViewById(R.id.no_stitch).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.img).getVisibility());
    }

    @Test
    public void deletingAGalleryPictureRemovesItsRowAndFile() throws Exception {
        WorkDetail work = finishAPicture();
        ItemInfo item = new GalleryService().loadGalleryItem(work.getUniqueid());
        MainActivity main = openGallery();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_stitch).getVisibility());

        zoomAndDeleteTheFirstPicture(main);

        // The gallery row and the picture file are both gone, and the same activity switches to
        // its empty view without being reopened.
        assertTrue(new GalleryService().listGalleryItems().isEmpty());
        assertFalse(new File(item.getPath()).exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_stitch).getVisibility());
    }

    @Test
    public void aRebuiltGalleryComesBackOnThePageAndZoomOfThePictureLeft() throws Exception {
        finishAPicture();
        finishAPicture();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onMenuSelected(1);
        idle(1000);
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        // false moves to page 1 without animation; the click on the view tagged with the second
        // picture's path then zooms that picture.
        pager.setCurrentItem(1, false);
        idle(500);
        pager.findViewWithTag(new GalleryService().listGalleryItems().get(1).getPath()).performClick();
        idle(500);

        // recreate rebuilds the activity in the same controller, so the later lookups reach the
        // new instance.
        controller.recreate();
        idle(1000);

        String second = new GalleryService().listGalleryItems().get(1).getPath();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
        // assertSame checks identity: the rebuilt zoom must show the very bitmap ImageLoader holds
        // for the second picture, not merely an equal one.
        assertSame(ImageLoader.getInstance().getBitmap(second),
                ((BitmapDrawable) ((ImageView) controller.get().findViewById(R.id.img)).getDrawable()).getBitmap());
    }

    @Test
    public void savingAGalleryPictureWritesAPngIntoTheAlbum() throws Exception {
        finishAPicture();
        // The storage permission is granted first so that the save goes ahead.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openGallery();
        ((ViewPager) main.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image).performClick();
        idle(500);

        main.findViewById(R.id.file_download).performClick();

        // No idle follows the click, so the PNG must already be in the CrossStitch folder under
        // Pictures when the click returns.
        File[] album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CrossStitch").listFiles();
        assertEquals(1, album.length);
        assertTrue(album[0].getName().endsWith(".png"));
        assertTrue(album[0].length() > 0);
    }
}
