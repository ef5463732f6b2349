/*
 * Drives the group screen through Robolectric against the seeded database. Each test opens a group
 * by its type and then checks the screen's rows, its private items list, and the dialogs and
 * intents it produces. Group type 10 behaves as an unlocked group. Type 11 is a locked one whose
 * unlock costs 300 coins. Coin balances are set in CoinWallet before a screen opens and read back
 * after the dialogs are clicked.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtafen.cross_stitch.activity.CrossStitchActivity;
import com.ixtafen.cross_stitch.activity.GroupActivity;
import com.ixtafen.cross_stitch.activity.TipsActivity;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.CoinWallet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

public class GroupActivityTest extends AppTestCase {

    /**
     * Looks the group up by type and passes its database id, widened to long, as the "id" extra.
     * findOrMergeGroup must find a stored group, so callers seed through the splash first.
     */
    private GroupActivity open(int groupType) {
        PatternCategory group = new GroupService().findOrMergeGroup(groupType);
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class,
                new Intent(app(), GroupActivity.class).putExtra("id", (long) group.getGroupId())).setup().windowFocusChanged(true).get();
        // the intro animation runs to its end
        idle(2000);
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so asking
     * for a row the list has not bound throws a NullPointerException.
     */
    private static View cell(GroupActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static List<WorkDetail> shownWorks(GroupActivity activity) throws Exception {
        // Reads the screen's private items field by reflection, so renaming or retyping that field
        // breaks these tests at run time, not at compile time.
        Field items = GroupActivity.class.getDeclaredField("items");
        items.setAccessible(true);
        return (List<WorkDetail>) items.get(activity);
    }

    @Test
    public void browsingAGroupListsItsWorksSortedWithOneWorkPerPlace() throws Exception {
        seedThroughSplash();
        long groupId = new GroupService().findOrMergeGroup(10).getGroupId();
        WorkService works = new WorkService();
        // Index 1 is the work in the middle place. Its images and place are copied so the new row
        // competes for that same place.
        WorkDetail second = works.listWorksInGroup(groupId).get(1);
        WorkDetail copy = new WorkDetail();
        copy.setPixelsBitmap(second.getPixelsBitmap());
        copy.setSrcBitmap(second.getSrcBitmap());
        copy.setPos(second.getPos());
        // a month newer than the work it copies
        copy.setTime(second.getTime() + 30L * 86400000L);
        long copyId = works.insertWorkInGroup(copy, groupId);

        GroupActivity activity = open(10);

        List<WorkDetail> shown = shownWorks(activity);
        // Four stored works become three shown ones. Places 0 and 2 keep their works, while place
        // 1 shows the inserted copy, the newer of its two works.
        assertEquals(3, shown.size());
        assertEquals(0, shown.get(0).getPos());
        assertEquals(copyId, (long) shown.get(1).getId());
        assertEquals(2, shown.get(2).getPos());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void aGroupThatIsNotStoredClosesTheScreen() {
        // The screen must finish itself during setup when the id names no stored group.
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class,
                new Intent(app(), GroupActivity.class).putExtra("id", 9999L)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockingWithEnoughCoinsSpendsThePriceAndEnablesTheGroup() throws Exception {
        seedThroughSplash();
        // 1000 coins covers the unlock, and the 700 left afterwards shows a price of 300.
        CoinWallet.setCoins(1000);
        GroupActivity activity = open(11);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());

        activity.findViewById(R.id.buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.price_button).performClick();
        // the coins fly to the price, then the group unlocks
        waitFor(() -> activity.findViewById(R.id.footer).getVisibility() == View.GONE);

        assertEquals(700, CoinWallet.getCoins());
        PatternCategory birds = new GroupService().findOrMergeGroup(11);
        assertEquals(1, birds.getEnable());
        // the rows as stored: the raw update bypasses the session's cached entities
        CrossStitchApplication.getInstance().getDaoSession().getWorkDao().detachAll();
        CrossStitchApplication.getInstance().getDaoSession().getGroupWorkDao().detachAll();
        for (WorkDetail work : new WorkService().listWorksInGroup(birds.getGroupId())) {
            assertEquals(1, work.getEnable());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
        // Only the most recent broadcast is checked, so it must be the unlock's own, carrying the
        // group id under "gid".
        Intent told = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("com.cross.stitch.translate_animator_action", told.getAction());
        assertEquals((long) birds.getGroupId(), told.getLongExtra("gid", 0));
    }

    @Test
    public void tooFewCoinsOpenTheStoreAndSpendNothing() throws Exception {
        seedThroughSplash();
        // 100 coins is below the 300 price, so the price button leads to the store dialog,
        // recognised by its purchae_list view. The balance and the group's enable flag stay
        // unchanged.
        CoinWallet.setCoins(100);
        GroupActivity activity = open(11);

        activity.findViewById(R.id.buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.price_button).performClick();
        idle(1000);

        Dialog store = ShadowDialog.getLatestDialog();
        assertNotNull(store.findViewById(R.id.purchae_list));
        assertEquals(100, CoinWallet.getCoins());
        assertEquals(0, new GroupService().findOrMergeGroup(11).getEnable());
    }

    @Test
    public void tappingAWorkOpensItOrTheUnlockOffer() throws Exception {
        seedThroughSplash();
        GroupActivity open = open(10);
        // Cell 0 starts the tips screen with "first" set. getNextStartedActivity consumes each
        // intent, so the next check sees only the second tap's start.
        cell(open, 0).findViewById(R.id.mask).performClick();
        Intent first = shadowOf(open).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("first", false));

        cell(open, 1).findViewById(R.id.mask).performClick();
        Intent next = shadowOf(open).getNextStartedActivity();
        assertEquals(CrossStitchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((long) shownWorks(open).get(1).getId(), next.getLongExtra("id", 0));

        // In the locked group a tap shows the price dialog and starts nothing, which
        // getNextStartedActivity reports as null.
        GroupActivity locked = open(11);
        cell(locked, 0).findViewById(R.id.mask).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.price_button));
        assertEquals(null, shadowOf(locked).getNextStartedActivity());
    }
}
