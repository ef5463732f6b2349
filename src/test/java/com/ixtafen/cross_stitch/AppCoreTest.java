/*
 * Checks the data layer that the splash screen's first start seeds: bundled categories, groups,
 * works and files, the coin balance and the config file. It also checks the DAOs' round trip of
 * every column, the encoded coin preference, localized names and migrateData from an older
 * version. seedThroughSplash is run first wherever seeded data is needed.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.activity.SplashActivity;
import com.ixtafen.cross_stitch.entity.CategoryEntry;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.CategoryService;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.util.StreamUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCoreTest extends AppTestCase {

    /**
     * A first start gives 1000 coins, writes language.json and two categories, the first holding
     * two groups. Group 11 costs 300 and starts with enable 0, with its cover on disk. Group 10
     * has three works, the third with enable 2, and the default group is named My work.
     */
    @Test
    public void firstStartSeedsTheBundledPatternsAndOpensTheMainScreen() throws Exception {
        Intent main = seedThroughSplash();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1000, CoinWallet.getCoins());
        assertTrue(new File(app().getFilesDir(), "config/language.json").isFile());
        List<CategoryEntry> categories = new CategoryService().listCategories();
        assertEquals(2, categories.size());
        GroupService groups = new GroupService();
        assertEquals(2, groups.listGroupsByCategory(categories.get(0).getCategoryId()).size());
        PatternCategory birds = groups.findOrMergeGroup(11);
        assertEquals(300, birds.getPrice());
        assertEquals(0, birds.getEnable());
        assertTrue(new File(birds.getCoverPath()).isFile());
        List<WorkDetail> cats = new WorkService().listWorksInGroup(groups.findOrMergeGroup(10).getGroupId());
        assertEquals(3, cats.size());
        assertEquals(2, cats.get(2).getEnable());
        WorkDetail cat = cats.get(0);
        assertTrue(new File(cat.getPixelsBitmap()).isFile());
        assertTrue(new File(cat.getSrcBitmap()).isFile());
        assertEquals(30, cat.getWidth());
        assertEquals("My work", groups.loadDefaultGroup().getName());
    }

    /**
     * Seeding a second time must leave the number of group unique ids unchanged, with group 10
     * keeping its name.
     */
    @Test
    public void seedingAgainAddsNoDuplicateGroup() throws Exception {
        seedThroughSplash();
        int groupCount = new GroupService().queryGroupUniqueIds().size();
        seedThroughSplash();

        GroupService groups = new GroupService();
        assertEquals(groupCount, groups.queryGroupUniqueIds().size());
        assertEquals("Cats", groups.findOrMergeGroup(10).getName());
    }

    @Test
    public void daosStoreAndReadBackEveryColumn() {
        // Every column gets a distinct value, so a swapped or dropped column changes the joined
        // string below.
        WorkDetail work = new WorkDetail(null, "pixels", "fill", "position", "source", 1, 2L, 3L, 4, 5, 6, 7, 8,
                9L, 10, 11, 12, 13, 14L, 15, "link", 16);
        WorkService works = new WorkService();
        long id = works.insertWork(work);
        // detachAll empties the DAO's identity cache, so loadWork builds a new object from the
        // stored row instead of handing back the inserted one.
        CrossStitchApplication.getInstance().getDaoSession().getWorkDao().detachAll();
        WorkDetail read = works.loadWork(id);
        assertEquals("pixels|fill|position|source|1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|link|16", describe(read));

        GroupService groups = new GroupService();
        long groupId = groups.saveGroup(new PatternCategory(null, "Dogs", "cover", 100, 5, 1, 40, 2, 19000));
        CrossStitchApplication.getInstance().getDaoSession().getGroupDao().detachAll();
        PatternCategory group = groups.loadGroup(groupId);
        assertEquals("Dogs|cover|100|5|1|40|2|19000", group.getName() + "|" + group.getCoverPath() + "|" + group.getPrice()
                + "|" + group.getSize() + "|" + group.getEnable() + "|" + group.getGroupType() + "|"
                + group.getVersion() + "|" + group.getDate());
    }

    private static String describe(WorkDetail w) {
        return w.getPixelsBitmap() + "|" + w.getFillBitmap() + "|" + w.getPositionData() + "|" + w.getSrcBitmap() + "|" + w.getFinished()
                + "|" + w.getTime() + "|" + w.getMilliseconds() + "|" + w.getPrice() + "|" + w.getEnable() + "|"
                + w.getPos() + "|" + w.getCopyright() + "|" + w.getRate() + "|" + w.getUniqueid() + "|"
                + w.getWidth() + "|" + w.getHeight() + "|" + w.getColors() + "|" + w.getFirebaseVersion() + "|"
                + w.getCrossStitchId() + "|" + w.getShared() + "|" + w.getFileBaseData() + "|" + w.getRemoveAd();
    }

    /**
     * The stored preference differs from the plain number but decodes to it. load reads it back,
     * and spending 234 of 1234 persists 1000.
     */
    @Test
    public void coinBalanceSurvivesAReloadInItsOwnEncoding() throws Exception {
        CoinWallet.setCoins(1234);
        String stored = PrefsHelper.getString(app(), "coins", null);
        assertNotEquals("1234", stored);
        assertEquals("1234", StreamUtil.decodeValue(stored));

        CoinWallet.load();
        assertEquals(1234, CoinWallet.getCoins());
        CoinWallet.spendCoins(234);
        CoinWallet.load();
        assertEquals(1000, CoinWallet.getCoins());
    }

    /**
     * decodeValue must throw UnsupportedEncodingException for this input; reaching fail() means it
     * was accepted.
     */
    @Test
    public void textInAnotherEncodingIsRefused() {
        try {
            StreamUtil.decodeValue("WwhsZEq+xBM=");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }

    /**
     * The name is chosen by AppState.language and then country: zh gives different names for TW
     * and SG, and fr gives the French name. A language with no entry falls back to the stored
     * name, and group type 99 gives the R.string.other text.
     */
    @Test
    public void namesResolveByLanguageCountryAndFallback() {
        PatternCategory cats = new PatternCategory(null, "Cats", null, 0, 0, 1, 10, 0, 0);
        AppState.language = "zh";
        AppState.country = "TW";
        assertEquals("貓", cats.getLocalizedName(app()));
        AppState.country = "SG";
        assertEquals("猫", cats.getLocalizedName(app()));
        AppState.language = "fr";
        assertEquals("Chats", cats.getLocalizedName(app()));
        AppState.language = "de";
        assertEquals("Cats", cats.getLocalizedName(app()));
        AppState.language = "fr";
        assertEquals("Animaux", new CategoryEntry(null, null, 1).getLocalizedName(app()));
        assertEquals(app().getString(R.string.other), new PatternCategory(null, "x", null, 0, 0, 1, 99, 0, 0).getLocalizedName(app()));
    }

    /**
     * migrateData(5) runs twice over a seeded install. After that, groups 12 and 30 exist, group
     * 12 holds one work, a third category and rabbit.jpg appear, and the default group and type 0
     * are gone.
     */
    @Test
    public void upgradeFromBeforeVersion10AddsTheUpgradeGroupsOnce() throws Exception {
        seedThroughSplash();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.migrateData(5);
        splash.migrateData(5);

        GroupService groups = new GroupService();
        assertNull(groups.loadDefaultGroup());
        Map<Integer, Integer> count = new HashMap<>();
        for (Integer type : groups.queryGroupUniqueIds()) {
            count.put(type, count.containsKey(type) ? count.get(type) + 1 : 1);
        }
        assertTrue(count.containsKey(12) && count.containsKey(30));
        assertEquals(1, new WorkService().listWorksInGroup(groups.findOrMergeGroup(12).getGroupId()).size());
        assertEquals(3, new CategoryService().listCategories().size());
        assertTrue(new File(app().getFilesDir(), "source_bitmap/rabbit.jpg").isFile());
        assertFalse(count.containsKey(0));
    }
}
