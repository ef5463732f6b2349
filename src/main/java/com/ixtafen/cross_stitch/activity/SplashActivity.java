/*
 * Shows the opening animation while a background thread prepares local data, then opens
 * MainActivity once both have finished. On a first install, when no coin balance has been stored
 * yet (read as -1), the thread creates the bitmap and position folders, loads the bundled groups,
 * categories and works into storage, and seeds the coin and test-user values. On every launch it
 * restores the language config if it is missing, and runs migrateData when the stored version
 * differs from the current one. The shared navigationReady flag lets whichever of the thread and
 * the animation ends second post the switch through navigateHandler on the main thread, and
 * onCreate also reads any Firebase invite link and saves the inviter.
 */
package com.ixtafen.cross_stitch.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.bean.Category;
import com.ixtafen.cross_stitch.bean.Group;
import com.ixtafen.cross_stitch.bean.Work;
import com.ixtafen.cross_stitch.entity.CategoryEntry;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.CategoryService;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.ixtafen.cross_stitch.util.ConfigParser;
import com.ixtafen.cross_stitch.util.DeviceUtils;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.util.ResourceLoader;
import com.ixtafen.cross_stitch.util.StreamUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Two-way gate between the setup thread and the opening animation. Whichever finishes first
     * only sets this flag, and the second sends the navigation message, so the main screen opens
     * only after both are done. The flag is read and set in one atomic step.
     */
    private final AtomicBoolean navigationReady = new AtomicBoolean();
    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so it is bound to the main looper and startActivity and finish run on the UI thread
     * even when the setup thread sends the message.
     */
    private Handler navigateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A replayed opening animation may ask again once the main screen is on its way
            if (isFinishing()) return;
            // Finishing right after starting the main screen removes the splash from the back
            // stack, so Back from MainActivity does not return here.
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KeepAliveService.start(this);
        KeepAliveService.stop();
        KeepAliveServiceLegacy.start(this);
        KeepAliveServiceLegacy.stop();

        // Phones are locked to portrait here; tablets keep whatever orientation the system picks.
        if (!DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splash);

        // The invite link is read before setup starts; its callback arrives later on the main
        // thread and takes no part in the navigation gate.
        handleDynamicLink();
        // Cleared on every onCreate, so a new instance needs both the setup thread and a finished
        // animation again before it navigates.
        navigationReady.set(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset first so freshInstall is true only when this launch finds no stored coin
                // balance.
                AppState.freshInstall = false;
                File filesDir = getFilesDir();
                // A balance of -1 means coins were never stored, which is taken as the mark of a
                // first install.
                if (CoinWallet.getCoins() == -1) {
                    //第一次安装
                    AppState.freshInstall = true;
                    //创建缓存文件夹
                    File pixelsBitmap = new File(filesDir, "pixels_bitmap");
                    // Each of the four cache folders under the app's files directory is created
                    // only if it does not exist yet.
                    if (!pixelsBitmap.exists()) {
                        pixelsBitmap.mkdir();
                    }
                    File fillBitmap = new File(filesDir, "fill_bitmap");
                    if (!fillBitmap.exists()) {
                        fillBitmap.mkdir();
                    }
                    File sourceBitmap = new File(filesDir, "source_bitmap");
                    if (!sourceBitmap.exists()) {
                        sourceBitmap.mkdir();
                    }
                    File positionData = new File(filesDir, "position_data");
                    if (!positionData.exists()) {
                        positionData.mkdir();
                    }

                    //初始化数据
                    CategoryService categoryService = new CategoryService();
                    GroupService groupService = new GroupService();
                    WorkService workService = new WorkService();

                    Group myWorkGroup = null;
                    // The free group is loaded from a raw resource and saved first; the id it gets
                    // is then used to attach each of its works.
                    myWorkGroup = (Group) ResourceLoader.loadObject(SplashActivity.this, R.raw.free, Group.class);

                    //保存Group
                    long groupId = groupService.saveGroup(myWorkGroup.getModel(SplashActivity.this));

                    List<Work> works = myWorkGroup.getRes();
                    //Work插入group
                    for (int i = 0; i < works.size(); i++) {
                        Work work = works.get(i);
                        WorkDetail workDetail = work.getModel(SplashActivity.this);
                        // A work's position is its index in the resource list, 0 for the first, so
                        // the stored order matches the file.
                        workDetail.setPos(i);
                        workService.insertWorkInGroup(workDetail, groupId);
                    }

                    //读取资源文件
                    List<Category> categoryList = ResourceLoader.loadList(SplashActivity.this, R.raw.resource, Category.class);
                    //保存Category和Group
                    for (int i = 0; i < categoryList.size(); i++) {
                        Category category = categoryList.get(i);
                        long categoryId = categoryService.saveCategory(category.getModel());
                        List<Group> groups = category.getGroups();
                        for (int j = 0; j < groups.size(); j++) {
                            Group group = groups.get(j);
                            // groupId is reused from the free group above and from here on holds
                            // the id of the group being filled.
                            groupId = groupService.addGroupToCategory(group.getModel(SplashActivity.this), categoryId);

                            works = group.getRes();
                            //Work插入group
                            for (int k = 0; k < works.size(); k++) {
                                Work work = works.get(k);
                                WorkDetail workDetail = work.getModel(SplashActivity.this);
                                workDetail.setPos(k);
                                workService.insertWorkInGroup(workDetail, groupId);
                            }
                        }
                    }
                    // The starting coin balance comes from decoding this stored string and parsing
                    // it as an integer; if decoding throws UnsupportedEncodingException the
                    // balance is set to 1000 instead.
                    String testEnct = "WwhsZEq+xBM=";
                    try {
                        String testText = StreamUtil.decodeValue(testEnct);
                        CoinWallet.setCoins(Integer.parseInt(testText));
                    } catch (UnsupportedEncodingException e) {
                        CoinWallet.setCoins(1000);
                    }
                    // New installs are put in test-user group 2, kept both in AppState and in the
                    // "test_user" pref, and startCoins is set to 50.
                    AppState.testUserGroup = 2;
                    PrefsHelper.putInt(SplashActivity.this, "test_user", AppState.testUserGroup);
                    AppState.startCoins = 50;
                }

                File configFile = new File(filesDir, "config");
                // The language file is copied from assets into the config folder when either the
                // folder or the file is missing, so this check runs on every launch, not only the
                // first.
                if (!configFile.exists() || !new File(configFile, "language.json").exists()) {
                    AlbumSaver.copyAsset(SplashActivity.this, "language.json", "config");
                }

                //迁移更多作品资源
                int storedVersion = AppConfig.storedVersion;
                // Migration runs only for an upgrade from a known version: a stored version of 0
                // is skipped, as is one equal to the current version. For example, a stored 9 with
                // a newer current version runs every block in migrateData whose bound is above 9.
                if (storedVersion != AppConfig.currentVersion && storedVersion != 0) {
                    migrateData(storedVersion);
                }

                //switch main activity
                if (navigationReady.getAndSet(true)) {
                    // getAndSet returns the old value: false means the animation has not ended
                    // yet, so only the flag is set and onAnimationEnd will navigate; true means it
                    // already ended, so this thread posts the message.
                    navigateHandler.sendEmptyMessage(0);
                }
            }
        }).start();

        KeepAliveServiceLegacy.stop();
        KeepAliveService.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on each return to the foreground, so the animation is loaded and replayed
        // and another listener is added each time; the isFinishing check in navigateHandler
        // absorbs the repeated end callbacks.
        LottieAnimationView animation = (LottieAnimationView) findViewById(R.id.animation_view);
        InputStream inputStream = null;
        try {
            // The animation JSON is read from a raw resource; any failure to read or parse it is
            // ignored and playback is still started, while the stream is closed in finally either
            // way.
            inputStream = getResources().openRawResource(R.raw.cs_opening);
            animation.setAnimation(new JSONObject(StreamUtil.readString(inputStream)));
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }

        animation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //switch main activity
                if (navigationReady.getAndSet(true)) {
                    // Same gate as in the setup thread: whichever of the two finishes second sends
                    // the navigation message.
                    navigateHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.playAnimation();
    }

    /**
     * Back is ignored, so the splash cannot be closed before setup and the animation have both
     * finished.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Brings data from an older install up to date; each block runs when storedVersion is below
     * its bound, so a very old install runs several blocks in order. It is called on the setup
     * thread, so it must not touch views.
     */
    public void migrateData(int storedVersion) {
        if (storedVersion < 10) {
            // Twenty source images are copied from assets into source_bitmap, the folder a fresh
            // install creates.
            String[] assets = new String[]{"animals/Animals/animals.jpg",
                    "animals/Beats/beats.jpg",
                    "animals/Birds/birds.jpg",
                    "animals/Ocean/ocean.jpg",
                    "arts/Mandala/mandala.jpg",
                    "arts/Mandala2/mandala2.jpg",
                    "arts/Mandala3/mandala3.jpg",
                    "arts/Pattern/pattern.jpg",
                    "flower/Flower/flower.jpg",
                    "flower/Rose/rose.jpg",
                    "flower/Tulip/tulip.jpg",
                    "flower/Vase/vase.jpg",
                    "landscape/Famous_Building/famous_building.jpg",
                    "landscape/Famous_Building2/famous_building2.jpg",
                    "landscape/Mountain/mountain.jpg",
                    "landscape/Scenery/scenery.jpg",
                    "pets/Cats/cat.jpg",
                    "pets/Dogs/dog.jpg",
                    "pets/Parrot/parrot.jpg",
                    "pets/Rabbit/rabbit.jpg"
            };
            for (int i = 0; i < assets.length; i++) {
                AlbumSaver.copyAsset(this, assets[i], "source_bitmap");
            }

            GroupService groupService = new GroupService();
            groupService.deleteMyWorkGroup();

            CategoryService categoryService = new CategoryService();
            WorkService workService = new WorkService();

            List<Category> upgrades = ResourceLoader.loadList(this, R.raw.upgrade, Category.class);
            for (int i = 0; i < upgrades.size(); i++) {
                CategoryEntry categoryEntry = upgrades.get(i).getModel();
                // A category is matched by its group type; when none matches, the upgrade entry is
                // saved as a new category and its fresh id is used.
                CategoryEntry result = categoryService.findOrMergeCategory(categoryEntry.getGroupType());
                long categoryId = result == null ? categoryService.saveCategory(categoryEntry) : result.getCategoryId();

                List<Group> groups = upgrades.get(i).getGroups();
                for (int j = 0; j < groups.size(); j++) {
                    PatternCategory group = groups.get(j).getModel(this);
                    PatternCategory existing = groupService.findOrMergeGroup(group.getGroupType());
                    // Only groups with no match are added along with their works; a matched group
                    // is left as it is, so its works are not inserted a second time.
                    if (existing == null) {
                        // The version comes from the "version" pref, or 0 when it is unset.
                        group.setVersion(PrefsHelper.getInt(this, "version", 0));
                        long groupId = groupService.addGroupToCategory(group, categoryId);

                        List<Work> works = groups.get(j).getRes();
                        //Work插入group
                        for (int k = 0; k < works.size(); k++) {
                            Work work = works.get(k);
                            WorkDetail workDetail = work.getModel(this);
                            workDetail.setPos(k);
                            workService.insertWorkInGroup(workDetail, groupId);
                        }
                    }
                }
            }
        }

        if (storedVersion < 19) {
            // Installs older than version 19 have their large work images resized.
            new WorkService().resizeLargeWorkImages();
        }

        // Only for installs older than 25 whose saved test-user group is below 2: the language
        // file is copied, read from the files directory and applied with false; if reading gives
        // null, the asset copy is parsed and applied with true.
        if (storedVersion < 25 && AppState.savedTestUserGroup < 2) {
            AlbumSaver.copyAsset(this, "language.json", "config");
            File jsonFile = new File(new File(getFilesDir(), "config"), "language.json");
            if (!jsonFile.exists()) {
                AlbumSaver.copyAsset(this, "language.json", "config");
            }
            JSONObject configJson = ConfigParser.parseFile(jsonFile);
            if (configJson != null) {
                AppInitializer.applyLanguageConfig(configJson, false, this);
            } else {
                configJson = ConfigParser.parseAsset(this, "language.json");
                AppInitializer.applyLanguageConfig(configJson, true, this);
            }
        }
    }


    /**
     * Reads a Firebase Dynamic Link from the launching intent; the success listener is bound to
     * this activity, so Firebase drops it when the activity stops.
     */
    private void handleDynamicLink() {
        //invite
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        if (deepLink != null) {
                            String uid = deepLink.getQueryParameter("invitedby");
                            // An inviter id must be a single database key
                            if (uid != null && uid.matches("[^./#$\\[\\]]+")) {
                                String nameAndId = deepLink.getQueryParameter("name");
                                // The invite flags are set first and cleared again below when the
                                // inviter id equals the signed-in user's own uid, so a user who
                                // opens their own link counts as not invited.
                                AppConfig.invitedByFriend = true;
                                AppConfig.inviteType = 1;

                                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                                if (firebaseAuth != null) {
                                    FirebaseUser user = firebaseAuth.getCurrentUser();
                                    if (user != null) {
                                        if (uid.equals(user.getUid())) {
                                            AppConfig.invitedByFriend = false;
                                            AppConfig.inviteType = 0;
                                        }
                                    }
                                }

                                // The name query parameter is saved as a placeholder; the database
                                // lookup below overwrites it with the inviter's stored name when
                                // one is found and non-empty, and a cancelled lookup keeps the
                                // placeholder.
                                PrefsHelper.putString(SplashActivity.this, "invitedUId", uid);
                                PrefsHelper.putString(SplashActivity.this, "invitedName", nameAndId);

                                DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                                DatabaseReference userRef = rootRef.child("users");
                                userRef.child(uid).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        String name = (String) dataSnapshot.getValue();
                                        if (name != null && !"".equals(name)) {
                                            PrefsHelper.putString(SplashActivity.this, "invitedName", name);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    }
                });
    }

}
