/*
 * Runs the picture import end to end. writePicture saves a banded picture to the public Pictures
 * folder, and pickThroughThePicker has the real multi-image picker choose it. importWith then
 * hands that result to the import screen, which must have launched the picker as its first started
 * activity. The controller field lets waitForPreview poll the activity until its preview image has
 * a drawable. The tests check the stitch size, the coin or free-import charge and the saved work,
 * then test the Quantizer on its own.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import com.ixtafen.cross_stitch.activity.CrossStitchActivity;
import com.ixtafen.cross_stitch.activity.ImportActivity2;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.quant.QuantizeConfig;
import com.ixtafen.quant.Quantizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ImportTest extends AppTestCase {

    private ActivityController<ImportActivity2> controller;

    /** A 200x120 picture of 12 upright colour bands, in the device's Pictures folder. */
    private static File writePicture() {
        Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            // Integer division maps columns 0..199 onto bands 0..11: x = 17 gives 204 / 200 = 1,
            // and x = 199 gives 2388 / 200 = 11.
            int band = x * 12 / 200;
            for (int y = 0; y < 120; y++) {
                // Red is band*20 (0..220), green is 255-band*20 (255..35) and blue is 0, 100 or
                // 200. Every channel stays within a byte, and the red values alone make all 12
                // bands differ.
                picture.setPixel(x, y, 0xFF000000 | (band * 20) << 16 | (255 - band * 20) << 8 | (band % 3) * 100);
            }
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bands.png");
        AlbumSaver.saveBitmap(picture, file);
        return file;
    }

    /** Starts the import screen; its picker is answered with the given result. */
    private ImportActivity2 importWith(int resultCode, Intent result) {
        // The permission is granted before setup, so the picker is the first activity started. Its
        // result is then delivered as the screen's activity result.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(ImportActivity2.class).setup();
        ImportActivity2 activity = controller.get();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, resultCode, result);
        return activity;
    }

    private Intent pickThroughThePicker() {
        writePicture();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class).setup().get();
        // The picker's list is taken as the first child of its content view, and the cast fails if
        // the layout wraps it differently.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Position 0 picks the first listed image, which is expected to be the picture just
        // written.
        list.performItemClick(null, 0, 0);
        return shadowOf(picker).getResultIntent();
    }

    private void waitForPreview() throws Exception {
        waitFor(() -> controller.get().findViewById(R.id.img) != null
                && ((android.widget.ImageView) controller.get().findViewById(R.id.img)).getDrawable() != null);
    }

    @Test
    public void importedPictureBecomesAPatternForCoinsAndOpens() throws Exception {
        CoinWallet.setCoins(800);
        CoinWallet.setImports(0);
        ImportActivity2 activity = importWith(Activity.RESULT_OK, pickThroughThePicker());
        waitForPreview();
        // 200x120 becomes an 80 x 48 stitch grid, a factor of 0.4 on both sides, so the aspect
        // ratio is kept.
        assertEquals("80 x 48", ((android.widget.TextView) activity.findViewById(R.id.text_stitches)).getText().toString());

        activity.findViewById(R.id.save).performClick();
        // With 800 coins the priced save is affordable, and the 300 left means the import cost
        // 500.
        ShadowDialog.getLatestDialog().findViewById(R.id.price).performClick();
        Intent open = nextStarted(activity);

        assertEquals(CrossStitchActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("import", false));
        assertEquals(300, CoinWallet.getCoins());
        WorkDetail work = new WorkService().loadWork(open.getLongExtra("id", 0));
        Bitmap pattern = AlbumSaver.loadBitmap(work.getPixelsBitmap());
        assertEquals(80, pattern.getWidth());
        assertEquals(48, pattern.getHeight());
        // The pattern holds at most eight distinct colours, and the stored work records exactly
        // how many it has.
        assertTrue(colours(pattern).size() <= 8);
        assertEquals(colours(pattern).size(), work.getColors());
    }

    @Test
    public void rotatingWhileThePictureIsStillDecodedStillShowsItsPreview() throws Exception {
        ImportActivity2 activity = importWith(Activity.RESULT_OK, pickThroughThePicker());
        // Rotating right after the result arrives, before any preview exists, must still end in a
        // shown preview.
        activity.findViewById(R.id.rotate).performClick();
        waitForPreview();
    }

    @Test
    public void aFreeImportIsUsedBeforeCoinsAndTooFewCoinsOpenTheStore() throws Exception {
        CoinWallet.setCoins(100);
        // The single free import is spent first and leaves coins at 100. The next save offers only
        // the price, and 100 coins are too few, so the store dialog opens.
        CoinWallet.setImports(1);
        ImportActivity2 activity = importWith(Activity.RESULT_OK, pickThroughThePicker());
        waitForPreview();
        activity.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.free_import).performClick();
        assertNotNull(nextStarted(activity));
        assertEquals(0, CoinWallet.getImports());
        assertEquals(100, CoinWallet.getCoins());

        activity.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.price).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        assertNotNull(store.findViewById(R.id.purchae_list));
        assertEquals(100, CoinWallet.getCoins());
    }

    @Test
    public void aCancelledPickOrAMissingFileClosesTheScreen() {
        // A cancelled pick arrives with no data. A result naming a nonexistent file under
        // "select_result" must also finish the screen.
        assertTrue(importWith(Activity.RESULT_CANCELED, null).isFinishing());

        ArrayList<String> missing = new ArrayList<>();
        missing.add(new File(app().getFilesDir(), "gone.png").getAbsolutePath());
        assertTrue(importWith(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", missing)).isFinishing());
    }

    @Test
    public void quantizerKeepsAtMostMaxColoursAndAPicturesOwnColoursWhenFewer() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // Red x*6 reaches 234, green y*8 reaches 232 and blue (x+y)*3 reaches 204 at (39,
                // 29). No channel overflows into the next, and red alone has 40 values, far above
                // the limit of 10.
                picture.setPixel(x, y, 0xFF000000 | (x * 6) << 16 | (y * 8) << 8 | ((x + y) * 3));
            }
        }
        Bitmap reduced = Quantizer.quantize(app(), picture, new QuantizeConfig.Builder().setMaxColors(10).build());
        assertEquals(40, reduced.getWidth());
        assertEquals(30, reduced.getHeight());
        assertTrue(colours(reduced).size() <= 10);
        // Quantizing the same picture twice must give the same colour set.
        assertEquals(colours(reduced), colours(Quantizer.quantize(app(), picture, new QuantizeConfig.Builder().setMaxColors(10).build())));

        Bitmap few = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        few.setPixel(0, 0, 0xFF112233);
        few.setPixel(1, 0, 0xFF445566);
        few.setPixel(2, 0, 0xFF778899);
        // Three colours under a limit of eight must come back unchanged as a set.
        assertEquals(colours(few), colours(Quantizer.quantize(app(), few, new QuantizeConfig.Builder().setMaxColors(8).build())));
    }

    /**
     * Collects the distinct ARGB values of all pixels, and the alpha byte is part of each value.
     */
    private static Set<Integer> colours(Bitmap bitmap) {
        Set<Integer> set = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                set.add(bitmap.getPixel(x, y));
            }
        }
        return set;
    }
}
