/*
 * Covers the daily sign-in bonus dialog and the tips pager. The bonus tests set signDate and
 * signTimes in AppState or the stored "sign_date", then open the main screen, on its own or
 * through the drawer. They read today's reward from the dialog's rows and check coins and stored
 * fields to see whether it was paid. The tips test steps TipsActivity through its pages with the
 * next button.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtafen.cross_stitch.activity.CrossStitchActivity;
import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.activity.TipsActivity;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.DateUtils;
import com.ixtafen.cross_stitch.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignTipsTest extends AppTestCase {

    private static int today() {
        return DateUtils.getDayIndex(System.currentTimeMillis());
    }

    private static AlertDialog signDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The reward of the row marked "Today" in the dialog's list. */
    private static String todaysReward(AlertDialog dialog) {
        // The rows are the children of the first child of R.id.content. The reward comes from the
        // row whose date text equals R.string.today, or null when no row has it.
        android.widget.LinearLayout list = (android.widget.LinearLayout)
                ((android.view.ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (app().getString(R.string.today).equals(((TextView) row.findViewById(R.id.date)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.coins)).getText().toString();
            }
        }
        return null;
    }

    private MainActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        main.findViewById(R.id.menu_daily_bonus).performClick();
        idle(200);
        return main;
    }

    @Test
    public void onANewDayTheMainScreenOffersTodaysRewardAndReceivingItAddsItOnce() {
        CoinWallet.setCoins(100);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);

        AlertDialog dialog = signDialog();
        // With no signing stored, the first day's reward is 80, so receiving it turns 100 coins
        // into 180 and signTimes into 1.
        assertEquals("80", todaysReward(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);

        assertEquals(180, CoinWallet.getCoins());
        assertEquals(1, AppState.signTimes);
        assertEquals(today(), PrefsHelper.getInt(app(), "sign_date", 0));
        // Once paid, the receive button is hidden. Reopening from the drawer still shows it hidden
        // and pays nothing more.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        dialog.dismiss();
        openFromDrawer();
        assertEquals(View.GONE, signDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(180, CoinWallet.getCoins());
    }

    @Test
    public void theNextDayContinuesTheRunAndASkippedDayRestartsIt() {
        // Signed once yesterday, today is the second day of the run and pays 120.
        AppState.signDate = today() - 1;
        AppState.signTimes = 1;
        PrefsHelper.putInt(app(), "sign_date", AppState.signDate);
        openFromDrawer();
        assertEquals("120", todaysReward(signDialog()));
        signDialog().dismiss();

        // Signed three days ago, the run breaks: signTimes is reset to 0 and the reward falls back
        // to 80.
        AppState.signDate = today() - 3;
        AppState.signTimes = 3;
        openFromDrawer();
        assertEquals("80", todaysReward(signDialog()));
        assertEquals(0, AppState.signTimes);
    }

    @Test
    public void tipsPageThroughFourPagesAndOnFirstUseGoOnToTheWork() {
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class,
                new Intent(app(), TipsActivity.class).putExtra("first", true).putExtra("id", 42L).putExtra("sub", false)).setup().get();
        ViewPager pager = (ViewPager) tips.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(tips.findViewById(R.id.point1).isSelected());
        // Counts playing videos among the pager's created children, and only the first page's may
        // play.
        int playing = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            playing += ((VideoView) pager.getChildAt(i).findViewById(R.id.video_view)).isPlaying() ? 1 : 0;
        }
        assertEquals("only the first page's video plays", 1, playing);

        // Each next click moves one page, so three clicks reach page 3, the last of four, marked
        // by point4.
        for (int page = 1; page < 4; page++) {
            tips.findViewById(R.id.next).performClick();
            idle(500);
            assertEquals(page, pager.getCurrentItem());
        }
        assertTrue(tips.findViewById(R.id.point4).isSelected());
        assertFalse(tips.findViewById(R.id.point1).isSelected());

        // On the last page with "first" true, next starts the stitching screen with the passed id
        // 42 and finishes the tips screen.
        tips.findViewById(R.id.next).performClick();
        Intent work = shadowOf(tips).getNextStartedActivity();
        assertEquals(CrossStitchActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(42L, work.getLongExtra("id", 0));
        assertTrue(tips.isFinishing());
    }
}
