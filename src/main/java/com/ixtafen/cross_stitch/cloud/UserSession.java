package com.ixtafen.cross_stitch.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.bean.User;
import com.ixtafen.cross_stitch.bean.UserData;
import com.ixtafen.cross_stitch.entity.CategoryEntry;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.entity.WorkRecord;
import com.ixtafen.cross_stitch.service.CategoryService;
import com.ixtafen.cross_stitch.service.DownloadTaskService;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.ConfigParser;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.ixtafen.cross_stitch.util.CoinWallet;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StreamDownloadTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the Firebase auth listener in initServices. It is also the connection-failure
 * callback for the Google API client built in signOutAll.
 */
public class UserSession implements GoogleApiClient.OnConnectionFailedListener,
        FirebaseAuth.AuthStateListener {

    /**
     * Cached wrapper of the signed-in Firebase user; it is shared by every instance and read by
     * the static getCurrentUser. onAuthStateChanged sets it on sign-in and clears it on sign-out.
     */
    private static User currentUser;
    /**
     * Ids of download-task rows with a fetch in flight, so startDownload does not queue the same
     * row twice. An id leaves the set on success in applyDownloadedFile, or on HTTP failure in
     * finishDownload.
     */
    private static Set<Long> pendingDownloads;
    private Context context;
    private FirebaseAuth auth;
    private DownloadTaskService downloadTaskService;
    private GroupService groupService;
    private WorkService workService;
    private CategoryService categoryService;
    /**
     * Thread pool created on first use by createExecutor; the remote-config parsing and download
     * starts all run on it.
     */
    public Executor executor;
    /**
     * HTTP client used only by the download fallback; it is created on first use with a 60-second
     * timeout and URL encoding off, because the object path arrives already encoded.
     */
    private AsyncHttpClient httpClient;
    /**
     * UI handler that receives numbered messages (0, 1, 4, 6, 7); every send is guarded by a null
     * check, so nothing is posted after release or before setListener.
     */
    private Handler listener;
    // Once every inviter name lookup has finished, announces the invite reward.
    private Handler inviteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loop runs on each debounced message and announces nothing until every slot of
            // inviterLoaded is true; a failed lookup also counts as loaded.
            boolean allLoaded = true;
            for (int i = 0; i < inviterLoaded.length; i++) {
                allLoaded &= inviterLoaded[i];
            }
            if (allLoaded) {
                // Only the lookups that returned a name are kept, so result can be shorter than
                // inviterNames.
                ArrayList<String> result = new ArrayList<>(inviterNames.length);
                for (int i = 0; i < inviterNames.length; i++) {
                    if (inviterNames[i] != null) {
                        result.add(inviterNames[i]);
                    }
                }
                String content;
                // The text depends on how many names resolved compared with how many invitees
                // there are. For example, 3 invitees with 1 resolved name gives the "others"
                // string with that name and the number 2.
                switch (result.size()) {
                    case 0:
                        // No names resolved: a generic singular or plural wording is chosen from
                        // the invitee count alone.
                        content = inviterNames.length == 1 ?
                                context.getString(R.string.inviter_friend) :
                                context.getString(R.string.inviter_friends);
                        break;
                    case 1:
                        // With one invitee the name is used as is; otherwise the remaining
                        // invitees are reported only as a count.
                        content = inviterNames.length == 1 ?
                                result.get(0) :
                                String.format(context.getString(R.string.inviter_others),
                                        result.get(0),
                                        inviterNames.length - 1);
                        break;
                    case 2:
                        // Two names form an "and" phrase when they cover everyone. If there are
                        // more invitees, the first two are joined with a comma and the rest are
                        // given as a count.
                        content = inviterNames.length == 2 ?
                                String.format(context.getString(R.string.inviter_and),
                                        result.get(0), result.get(1)) :
                                String.format(context.getString(R.string.inviter_others),
                                        result.get(0) + "," + result.get(1),
                                        inviterNames.length - 2);
                        break;
                    case 3:
                        content = inviterNames.length == 3 ?
                                String.format(context.getString(R.string.inviter_and),
                                        result.get(0) + "," + result.get(1),
                                        result.get(2)) :
                                String.format(context.getString(R.string.inviter_others),
                                        result.get(0) + "," + result.get(1),
                                        inviterNames.length - 2);
                        break;
                    default:
                        // Four or more resolved names: only the first two are shown, joined with a
                        // comma, followed by the count of the rest.
                        content = String.format(context.getString(R.string.inviter_others),
                                result.get(0) + "," + result.get(1),
                                inviterNames.length - 2);
                        break;
                }
                Intent intent = new Intent();
                intent.setAction("com.cross.stitch.invite_action");
                // The reward shown is one inviteCoins unit per invitee, so 3 invitees give 3 ×
                // AppConfig.inviteCoins. InvitedListener has already credited this amount to the
                // wallet; this broadcast only displays it.
                intent.putExtra("coins", inviterLoaded.length * AppConfig.inviteCoins);
                intent.putExtra("name", content);
                context.sendBroadcast(intent);
            }
        }
    };
    /**
     * One slot per uid in the "invited" value, indexed by its position in that comma list; a slot
     * stays null when the name lookup fails or no name is stored.
     */
    private String[] inviterNames;
    /**
     * Parallel to inviterNames; a slot becomes true when its lookup succeeds or is cancelled.
     * InvitedListener replaces both arrays whenever a new list arrives.
     */
    private boolean[] inviterLoaded;
    private InvitedListener invitedListener;
    /**
     * Path of the watched "invited" node, kept so unwatchInvites can detach the listener from the
     * same reference.
     */
    private DatabaseReference invitedRef;


    /**
     * Uses the application context, so the instance does not hold on to any activity; initServices
     * then starts the Firebase listeners.
     */
    public UserSession() {
        context = CrossStitchApplication.getContext();
        initServices();
    }

    /**
     * Services must exist before the auth listener is added, because onAuthStateChanged and the
     * config callbacks use them.
     */
    private void initServices() {
        downloadTaskService = new DownloadTaskService();
        workService = new WorkService();
        groupService = new GroupService();
        categoryService = new CategoryService();
        auth = FirebaseAuth.getInstance();
        // From here on, every sign-in and sign-out goes to onAuthStateChanged.
        auth.addAuthStateListener(this);
        // Reads the remote config once per construction; any catalogue update is done
        // asynchronously.
        listenRemoteConfig();
        // The set is static but is recreated here, so constructing another instance forgets which
        // downloads were in flight.
        pendingDownloads = new HashSet<>();
    }


    /**
     * The handler receives sync, catalogue and cover messages; pass null or call release to stop
     * them.
     */
    public void setListener(Handler listener) {
        this.listener = listener;
    }

    /**
     * Detaches the UI handler and the invite watch. Broadcasts are still sent, but Handler
     * messages and the coin credit in rewardNewUser, which is gated on the listener, stop.
     */
    public void release() {
        listener = null;
        unwatchInvites();
    }

    /**
     * Sizes the pool from the processor count; with 4 processors there are 5 core threads and up
     * to 9. Because the queue is unbounded, ThreadPoolExecutor adds no threads beyond the core
     * size, so extra tasks wait in the queue.
     */
    private void createExecutor() {
        final int MAX_CPUS = Runtime.getRuntime().availableProcessors();
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        };
        LinkedBlockingDeque<Runnable> workQueue
                = new LinkedBlockingDeque<>();
        // Idle threads above the core size would end after 10 seconds; core threads stay.
        executor = new ThreadPoolExecutor(
                MAX_CPUS + 1,
                MAX_CPUS * 2 + 1,
                10,
                TimeUnit.SECONDS,
                workQueue,
                threadFactory);
    }

    /**
     * Required by enableAutoManage in signOutAll; a failed connection has no effect beyond the
     * printed exception paths there.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Every auth change ends in an "on_auth_state_changed" broadcast; the "user" extra is present
     * only when someone is signed in.
     */
    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        Intent intent = new Intent();
        if (firebaseUser != null) {
            // The cloud merge starts before currentUser is updated, but it runs asynchronously and
            // does not read currentUser.
            syncUser(firebaseUser);
            currentUser = new User(firebaseUser);
            // Clears the pending-invite flag once the signed-in uid equals the uid saved under
            // "invitedUId".
            if (AppConfig.invitePending && firebaseUser.getUid()
                    .equals(PrefsHelper.getString(context, "invitedUId", null))) {
                AppConfig.invitePending = false;
            }
            // User is passed as an extra, so it must be Parcelable or Serializable.
            intent.putExtra("user", currentUser);
            watchInvites(firebaseUser.getUid());
        } else {
            currentUser = null;
            unwatchInvites();
        }
        // The action is set after both branches, so receivers get a broadcast on sign-out too.
        intent.setAction("com.cross.stitch.on_auth_state_changed_action");
        context.sendBroadcast(intent);
    }

    // Creates the cloud record on first login, otherwise merges local and cloud data.
    private void syncUser(final FirebaseUser user) {
        // Reads users/<uid> once, not as a live watch; later cloud changes are picked up only on
        // the next sign-in.
        final DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(user.getUid());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The merge runs on a plain new thread, apart from the Firebase callback thread,
                // because it queries local group tables and updates the wallet.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        UserData localData;
                        localData = dataSnapshot.getValue(UserData.class);

                        // The merge flag is read and then cleared at once, so a local wallet is
                        // merged into the cloud values at most once per setting of
                        // AppState.mergeOnLogin.
                        boolean enableMerge = AppState.mergeOnLogin;
                        AppState.mergeOnLogin = false;
                        PrefsHelper.putBoolean(context, "first_login", false);
                        // No cloud record means this is the first login: the record is seeded from
                        // the local wallet, enabled groups and display name, and the new-user
                        // reward is then granted.
                        if (localData == null) {
                            localData = new UserData();
                            localData.setCoins(CoinWallet.getCoins());
                            localData.groupsSet(groupService.queryEnabledGroupIds());
                            localData.setImports(CoinWallet.getImports());
                            localData.setClears(CoinWallet.getClears());
                            localData.setName(user.getDisplayName());
                            ref.setValue(localData);

                            rewardNewUser(user.getUid());
                        } else {
                            // Invite state 2 on an existing account posts message 7 and drops the
                            // state to 1; on the new-account path rewardNewUser resets it to 0
                            // instead.
                            if (AppConfig.inviteState == 2) {
                                if (listener != null) listener.sendEmptyMessage(7);
                                AppConfig.inviteState = 1;
                            }
                            // The raw cloud coin count is recorded before any merge, whether or
                            // not merging is enabled.
                            CoinWallet.setCloudCoins(localData.getCoins());
                            // The merged coin count is the larger of cloud and local, not their
                            // sum: cloud 500 and local 300 give 500.
                            int coins = Math.max(localData.getCoins(), CoinWallet.getCoins());
                            Set<Integer> groupsSet = groupService.queryEnabledGroupIds();
                            Set<Integer> clouds = localData.groupsSet();
                            // mergeSet holds the cloud groups that are not yet enabled on this
                            // device, for example cloud {1,2,5} and local {1,2} give {5}. Null
                            // entries from the cloud are skipped. groupsSet becomes the union of
                            // both.
                            HashSet<Integer> mergeSet = new HashSet<>();
                            for (Integer i : clouds) {
                                if (i == null) continue;
                                if (!groupsSet.contains(i)) {
                                    groupsSet.add(i);
                                    mergeSet.add(i);
                                }
                            }

                            // Only with merging enabled does the device take the larger counts and
                            // reveal the cloud groups. It then posts message 0 and message 1,
                            // whose "set" extra holds the newly revealed groups.
                            if (enableMerge) {
                                CoinWallet.setCoins(coins);
                                CoinWallet.setImports(Math.max(localData.getImports(),
                                        CoinWallet.getImports()));
                                CoinWallet.setClears(Math.max(localData.getClears(),
                                        CoinWallet.getClears()));
                                groupService.markGroupsVisible(mergeSet);
                                CoinWallet.dataChanged = true;
                                // The message carries a HashSet because Bundle.putSerializable
                                // needs a Serializable value.
                                Message message = new Message();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("set", mergeSet);
                                message.setData(bundle);
                                if (listener != null) {
                                    listener.sendEmptyMessage(0);
                                    listener.sendMessage(message);
                                }
                            }
                            // The cloud record is always written back with the larger coin count
                            // and the union of groups, even when the local wallet was not merged.
                            localData.setCoins(coins);
                            localData.groupsSet(groupsSet);

                            // setValue replaces the whole users/<uid> node with this object.
                            ref.setValue(localData);
                        }
                    }
                }).start();
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Grants the first-login reward and, if an inviter uid is saved, appends this user to that
     * inviter's "invited" list.
     */
    private void rewardNewUser(String id) {
        // Base reward of 1800 coins; AppConfig.inviteeCoins is added when an inviter is saved.
        int coins = 1800;
        if (AppConfig.inviteState == 2) {
            AppConfig.inviteState = 0;
        }
        // "invitedUId" holds the uid whose users/<uid>/invited list is appended to.
        String uId = PrefsHelper.getString(context, "invitedUId", null);
        if (uId != null) {
            AppInitializer.ensureInitialized();
            coins += AppConfig.inviteeCoins;
            final String uid = id;
            final String invitedUid = uId;
            // Appends the new user to the inviter's "invited" list.
            FirebaseDatabase.getInstance().getReference()
                    .child("users").child(invitedUid)
                    .child("invited").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The list is a comma-separated string, so the read is followed by a full
                    // rewrite: "a,b" becomes "a,b,<uid>", and an empty or missing value becomes
                    // just "<uid>". Two users registering at the same moment can both read the
                    // same old value.
                    String value = (String) dataSnapshot.getValue();
                    if (value == null || "".equals(value)) {
                        value = uid;
                    } else {
                        value = value + "," + uid;
                    }
                    FirebaseDatabase.getInstance().getReference()
                            .child("users").child(invitedUid)
                            .child("invited").setValue(value);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    databaseError.getMessage();
                }
            });
            // Analytics event name depends on whether the registration came through an invite.
            com.umeng.analytics.MobclickAgent.onEvent(context, "register_invite");
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(context, "register");
        }
        // Coins are credited and the reward dialog is broadcast only while a UI handler is
        // attached; with no listener the new user gets no local coins from this method.
        if (listener != null) {
            CoinWallet.addCoins(coins);
            listener.sendEmptyMessage(0);
            Intent intent = new Intent();
            intent.putExtra("coins", coins);
            intent.setAction("com.cross.stitch.show_get_coins_dialog_action");
            context.sendBroadcast(intent);
        }
    }


    /**
     * The config node must hold numeric "version" and "language" fields. A newer pattern version
     * triggers the catalogue import, and a newer language version triggers the name-table
     * download.
     */
    private void listenRemoteConfig() {
        FirebaseDatabase.getInstance()
                .getReference()
                .child("config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Returns when the config node is missing or empty, leaving the local catalogue
                // unchanged.
                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                    return;
                }
                final long versionRemote
                        = (long) dataSnapshot.child("version").getValue();
                final long languageRemote = (long) dataSnapshot.child("language").getValue();
                // Firebase returns whole numbers as Long, so the values are cast to long before
                // being compared with the stored ints.
                if (AppState.configVersion < versionRemote
                        || languageRemote > AppState.languageVersion) {
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    httpClient.setURLEncodingEnabled(false);
                    httpClient.setTimeout(60 * 1000);
                    final String configLanguageUrl;
                    final String configUrl;
                    // Devices above API 19 use the first pair of config addresses; API 19 and
                    // lower use direct Storage download URLs. Both pairs go through AppConfig.url.
                    if (Build.VERSION.SDK_INT > 19) {
                        configLanguageUrl = AppConfig.url("https://demo-project.example/language.json");
                        configUrl = AppConfig.url("https://demo-project.example/patterns.json");
                    } else {
                        configLanguageUrl = AppConfig.url("https://firebasestorage.googleapis.com/v0/b/demo-bucket.example/o/public%2Flanguage.json?alt=media");
                        configUrl = AppConfig.url("https://firebasestorage.googleapis.com/v0/b/demo-bucket.example/o/public%2Fpatterns.json?alt=media");
                    }

                    if (languageRemote > AppState.languageVersion) {
                        // The language file is written to files/config/language.json and parsed
                        // from there.
                        File file = new File(CrossStitchApplication.getContext().getFilesDir(), "config");
                        final File target = new File(file, "language.json");
                        httpClient.get(configLanguageUrl, new FileAsyncHttpResponseHandler(target) {

                            @Override
                            public void onSuccess(int i, Header[] headers, File file) {
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Parsing is moved off the HTTP callback onto the pool.
                                        // The version, group names and category names are replaced
                                        // only after the whole file parses, so a JSONException
                                        // partway through keeps the earlier name maps.
                                        JSONObject config = ConfigParser.parseFile(file);
                                        if (config != null) {
                                            try {
                                                // The stored language version comes from the file
                                                // itself, not from the remote config value that
                                                // started the download.
                                                AppState.languageVersion = config.getInt("version");
                                                JSONObject groups = config.getJSONObject("group");
                                                JSONObject categories = config.getJSONObject("category");
                                                HashMap<Integer, Map> groupMap = new HashMap<>();
                                                ConfigParser.parseInto(groups, groupMap);
                                                AppState.groupNames = groupMap;
                                                HashMap<Integer, Map> categoriesMap = new HashMap<>();
                                                ConfigParser.parseInto(categories, categoriesMap);
                                                AppState.categoryNames = categoriesMap;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                };
                                // The pool is created on first use, here and in startDownload.
                                if (executor == null) {
                                    createExecutor();
                                }
                                executor.execute(task);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {

                            }
                        });
                    }
                    // The catalogue import runs independently of the language download; both
                    // requests can be in flight at the same time.
                    if (AppState.configVersion < versionRemote) {
                        httpClient.get(configUrl, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            // The new version is stored before any group is read.
                                            // Groups already inserted are skipped on later imports
                                            // through the groupsExisted check, so a rerun does not
                                            // duplicate them.
                                            AppState.configVersion = (int) versionRemote;
                                            PrefsHelper.putInt(context, "version", (int) versionRemote);
                                            try {
                                                // The existing ids come from the field service; the
                                                // two services declared just below shadow the fields
                                                // for the rest of the loop.
                                                Set<Integer> groupsExisted =
                                                        groupService.queryGroupUniqueIds();
                                                JSONObject groups =
                                                        jsonObject.getJSONObject("groups");
                                                // Fresh service objects are used for category and
                                                // group writes, while downloadTaskService and
                                                // workService are the instance fields.
                                                CategoryService categoryService = new CategoryService();
                                                GroupService groupService = new GroupService();
                                                // Whole days since the Unix epoch in UTC:
                                                // 1,641,600,000,000 ms divided by 86,400,000 gives
                                                // 19000.
                                                int day = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
                                                for (Iterator<String> iterator =
                                                     groups.keys(); iterator.hasNext(); ) {
                                                    int key = Integer.parseInt(
                                                            iterator.next());
                                                    // Only group ids not yet in the local table are
                                                    // imported; existing groups are never updated by a
                                                    // later config version.
                                                    if (!groupsExisted.contains(key)) {
                                                        JSONObject g =
                                                                groups.getJSONObject("" + key);

                                                        // Type 1 marks a cover download. The target id 0 is
                                                        // replaced by startDownload with the real group id.
                                                        WorkRecord record = new WorkRecord();
                                                        record.setTargetId(0L);
                                                        record.setType(1);
                                                        record.setUrl("gs://demo-bucket.example/"
                                                                + g.getString("cover"));
                                                        long id = downloadTaskService.insertDownloadTask(record);
                                                        PatternCategory group = new PatternCategory();
                                                        group.setGroupType(key);
                                                        group.setCoverPath("gs://" + id);
                                                        group.setEnable(g.getInt("enable"));
                                                        group.setPrice(g.getInt("price"));
                                                        group.setSize(g.getInt("size"));
                                                        group.setDate(g.getInt("date"));
                                                        group.setVersion(AppState.configVersion);

                                                        // A group's category row is reused if found,
                                                        // otherwise created; cId is the local id that the
                                                        // group is linked to.
                                                        CategoryEntry entry = categoryService.findOrMergeCategory(g.getInt("category"));
                                                        long cId;
                                                        if (entry == null) {
                                                            entry = new CategoryEntry();
                                                            entry.setGroupType(g.getInt("category"));
                                                            cId = categoryService.saveCategory(entry);
                                                        } else {
                                                            cId = entry.getCategoryId();
                                                        }
                                                        // rowId is the new group's row, which each work
                                                        // inserted below is attached to.
                                                        long rowId = groupService.addGroupToCategory(group, cId);

                                                        // Groups whose "date" day has already been reached
                                                        // announce their category through message 4; a
                                                        // future date posts nothing.
                                                        if (group.getDate() <= day) {
                                                            Message message = new Message();
                                                            message.what = 4;
                                                            Bundle bundle = new Bundle();
                                                            bundle.putLong("id", cId);
                                                            message.setData(bundle);
                                                            if (listener != null) {
                                                                listener.sendMessage(message);
                                                            }
                                                        }

                                                        // Works are keyed "1" to "size" in the group JSON:
                                                        // size 3 reads "1", "2" and "3" and stores them at
                                                        // positions 0, 1 and 2.
                                                        for (int j = 1; j <= group.getSize(); j++) {
                                                            JSONObject w = g.getJSONObject("" + j);
                                                            record = new WorkRecord();
                                                            record.setUrl("gs://demo-bucket.example/" + w.getString("srcPath"));
                                                            record.setType(0);
                                                            record.setTargetId(0L);
                                                            long srcId = downloadTaskService.insertDownloadTask(record);
                                                            record = new WorkRecord();
                                                            record.setUrl("gs://demo-bucket.example/" + w.getString("path"));
                                                            record.setType(0);
                                                            record.setTargetId(0L);
                                                            long pixelsId = downloadTaskService.insertDownloadTask(record);
                                                            WorkDetail detail = new WorkDetail();
                                                            detail.setColors(32);
                                                            detail.setCopyright(0);
                                                            detail.setSrcBitmap("gs://" + srcId);
                                                            detail.setPixelsBitmap("gs://" + pixelsId);
                                                            // The unique id is the current time in milliseconds,
                                                            // so works inserted within the same millisecond
                                                            // share a value.
                                                            detail.setUniqueid(System.currentTimeMillis());
                                                            detail.setPos(j - 1);
                                                            detail.setFileBaseData("share_link");
                                                            workService.insertWorkInGroup(detail, rowId);
                                                        }
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    if (executor == null) {
                                        createExecutor();
                                    }
                                    executor.execute(task);
                                }
                            }
                        });
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Streams a Storage object to a local file. On success the owning group or work is updated; on
     * any failure the same object is retried over HTTP.
     */
    private void downloadFromStorage(final WorkRecord record) {
        String url = record.getUrl();
        // The file name is everything after the last '/': ".../g3/w1.png" gives "w1.png".
        final String fileName = url.substring(url.lastIndexOf('/') + 1);
        // A ".png" name goes to pixels_bitmap and any other name to source_bitmap.
        // applyDownloadedFile uses the same suffix test to choose the work field.
        final String localPath = context.getFilesDir().getAbsolutePath()
                + File.separator
                + (fileName.endsWith("png") ? "pixels_bitmap" : "source_bitmap")
                + File.separator
                + fileName;
        FirebaseStorage.getInstance().getReferenceFromUrl(url)
                .getStream(new StreamDownloadTask.StreamProcessor() {
                    @Override
                    public void doInBackground(StreamDownloadTask.TaskSnapshot taskSnapshot, InputStream inputStream) throws IOException {
                        // The stream processor runs on a background thread, so blocking file I/O
                        // is allowed here. The target folder must already exist, or
                        // FileOutputStream throws and the HTTP fallback runs.
                        FileOutputStream fileOutputStream = new FileOutputStream(localPath);
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            // Copies 1 KB at a time until read returns -1; the finally block
                            // closes both streams even if a write throws.
                            while ((len = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                                fileOutputStream.flush();
                            }
                        } finally {
                            fileOutputStream.close();
                            inputStream.close();
                        }
                    }
                }).addOnSuccessListener(new OnSuccessListener<StreamDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(StreamDownloadTask.TaskSnapshot taskSnapshot) {
                // Success runs after the stream has been fully written and closed.
                applyDownloadedFile(record, localPath);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any Storage failure, including a failed local write, goes to the HTTP path with
                // the same record.
                downloadFromHttp(record);
            }
        });
    }


    // Fallback: fetch the same storage object through the public download URL.
    private void downloadFromHttp(final WorkRecord record) {
        // The client is created on the first fallback and reused by later ones.
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            httpClient.setTimeout(60 * 1000);
            httpClient.setURLEncodingEnabled(false);
        }
        // The bucket prefix is removed and slashes are encoded to form the object name:
        // "patterns/g3/w1.png" becomes "patterns%2Fg3%2Fw1.png". URL encoding is off on the
        // client, so the %2F is kept as is.
        String remotePath = record.getUrl()
                .substring("gs://demo-bucket.example/".length())
                .replace("/", "%2F");
        String fileName = record.getUrl()
                .substring(record.getUrl().lastIndexOf('/') + 1);
        // Uses the same folder rule as downloadFromStorage, so both paths write to the same file.
        final String localPath = context.getFilesDir().getAbsolutePath()
                + File.separator
                + (fileName.endsWith("png") ? "pixels_bitmap" : "source_bitmap")
                + File.separator
                + fileName;
        httpClient.get(AppConfig.url("https://firebasestorage.googleapis.com/v0/b/demo-bucket" +
                ".example/o/" + remotePath + "?alt=media"), new FileAsyncHttpResponseHandler(new File(localPath)) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                throwable.printStackTrace();
                // On HTTP failure only the in-flight mark is removed; the task row and the
                // placeholder stay, so a later startDownload with the same id tries again.
                finishDownload(record);
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                applyDownloadedFile(record, localPath);
            }
        });
    }


    /**
     * Removes the in-flight mark without touching the task row.
     */
    public void finishDownload(WorkRecord record) {
        pendingDownloads.remove(record.getId());
    }

    /**
     * Writes a finished file into its owner, which is found through the record's target id, then
     * notifies and deletes the task row. The target id must have been set by startDownload; with
     * the default 0 the load would not find the owner.
     */
    public void applyDownloadedFile(final WorkRecord record, String localPath) {
        // Type 1 is a group cover; any other type is a work image.
        if (record.getType() == 1) {
            PatternCategory group = groupService.loadGroup(record.getTargetId());
            group.setCoverPath(localPath);
            groupService.updateGroup(group);

            Message message = new Message();
            message.what = 6;
            Bundle bundle = new Bundle();
            bundle.putLong("id", record.getTargetId());
            message.setData(bundle);
            if (listener != null) {
                listener.sendMessage(message);
            }
        } else {
            WorkDetail detail = workService.loadWork(record.getTargetId());
            // A PNG is the pixel image; it is decoded once to record the work's width and height.
            // Other files replace only the source image path.
            if (localPath.endsWith("png")) {
                detail.setPixelsBitmap(localPath);
                Bitmap bitmap = AlbumSaver.loadBitmap(localPath);
                detail.setWidth(bitmap.getWidth());
                detail.setHeight(bitmap.getHeight());
            } else {
                detail.setSrcBitmap(localPath);
            }
            workService.updateWork(detail);
        }

        // The broadcast tells receivers whether a cover or a work changed and the id of the group
        // or work involved.
        Intent intent = new Intent();
        intent.setAction("com.cross.stitch.group_work_update_action");
        intent.putExtra("cover", record.getType() == 1);
        intent.putExtra("id", record.getTargetId());
        context.sendBroadcast(intent);
        // The in-flight mark is cleared and the task row deleted last, so the placeholder cannot
        // be fetched again after the owner was updated.
        pendingDownloads.remove(record.getId());
        downloadTaskService.deleteDownloadTask(record);
    }

    public void startDownload(long id, long targetId) {
        // Returns early if this task is already in flight. An unknown id, with no task row, is
        // ignored.
        if (pendingDownloads.contains(id)) {
            return;
        }
        final WorkRecord record = downloadTaskService.loadDownloadTask(id);
        if (record != null) {
            record.setTargetId(targetId);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    downloadFromStorage(record);
                }
            };
            // Streaming is started from a pool thread; the Storage callbacks then do the rest.
            if (executor == null) {
                createExecutor();
            }
            executor.execute(task);
            // The id is marked after the task is queued; two calls in quick succession from
            // different threads can both pass the check above.
            pendingDownloads.add(id);
        }
    }

    /**
     * Signs out of Firebase, then out of the provider recorded under "loginWithGoogle" (Google
     * when the key is missing, otherwise Facebook).
     */
    public void signOutAll(FragmentActivity activity) {
        boolean isGoogle = PrefsHelper.getBoolean(context, "loginWithGoogle", true);
        // Firebase sign-out alone triggers onAuthStateChanged with no user, which clears
        // currentUser and the invite watch.
        FirebaseAuth.getInstance().signOut();
        if (isGoogle) {
            // Google sign-out is tried only when Play services report SUCCESS; otherwise the
            // Google session is left as it is.
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            boolean available =
                    api.isGooglePlayServicesAvailable(context)
                            == ConnectionResult.SUCCESS;
            if (available) {
                try {
                    GoogleSignInOptions signInOptions =
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestIdToken(context.getString(R.string.default_web_client_id))
                                    .requestEmail()
                                    .build();
                    // enableAutoManage ties the client's lifetime to the given activity, so this
                    // must be called with a live FragmentActivity. Errors here are printed and
                    // ignored.
                    GoogleApiClient googleApiClient =
                            new GoogleApiClient
                                    .Builder(context)
                                    .enableAutoManage(activity, this)
                                    .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                                    .build();
                    Auth.GoogleSignInApi.signOut(googleApiClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Uses the cached user, or builds one from FirebaseAuth when the cache is empty; returns null
     * when nobody is signed in.
     */
    public static User getCurrentUser() {
        if (currentUser == null) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser == null) {
                return null;
            }
            currentUser = new User(firebaseUser);
        }
        return currentUser;
    }



    /**
     * Starts a live watch on users/<uid>/invited. The reference is stored first so unwatchInvites
     * can detach from it.
     */
    public void watchInvites(String uid) {
        invitedRef = FirebaseDatabase.getInstance().getReference()
                .child("users").child(uid)
                .child("invited");
        // A listener is attached only when none is active, so repeated sign-in events do not stack
        // duplicate watches.
        if (invitedListener == null) {
            invitedListener = new InvitedListener();
            invitedRef.addValueEventListener(invitedListener);
        }
    }

    /**
     * Clearing invitedListener lets the next watchInvites attach a fresh listener.
     */
    public void unwatchInvites() {
        if (invitedListener != null && invitedRef != null) {
            invitedRef.removeEventListener(invitedListener);
            invitedListener = null;
        }
    }



    /**
     * Starts one single-value read of users/<uid>/name per invitee. Each listener carries its
     * position, so answers can arrive in any order.
     */
    private void loadInviterNames(String[] values) {
        DatabaseReference baseRef = FirebaseDatabase.getInstance().getReference().child("users");
        for (int i = 0; i < values.length; i++) {
            baseRef.child(values[i]).child("name")
                    .addListenerForSingleValueEvent(new NameListener(i));
        }
    }

    /**
     * Fills one slot of the invitee name arrays, then restarts a 200 ms delay before inviteHandler
     * checks whether all lookups are done.
     */
    private class NameListener implements ValueEventListener {

        /**
         * Position in the arrays created by the InvitedListener call that started this lookup.
         */
        private int index;

        public NameListener(int index) {
            this.index = index;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Guards against a newer, shorter list having replaced the arrays while this lookup
            // was in flight.
            if (index < inviterLoaded.length) {
                inviterNames[index] = (String) dataSnapshot.getValue();
                inviterLoaded[index] = true;
                // Removing the pending message first collapses a burst of answers into one check,
                // 200 ms after the last one.
                inviteHandler.removeMessages(0);
                inviteHandler.sendEmptyMessageDelayed(0, 200);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancelled lookup marks its slot as loaded with no name but posts no message, so
            // the announcement waits for another answer to trigger the check.
            if (index < inviterLoaded.length) {
                inviterLoaded[index] = true;
            }
        }
    }
    /**
     * Handles the live "invited" value: each uid listed earns this user a reward. The node is then
     * cleared, so each invite is credited once.
     */
    private class InvitedListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Object v = dataSnapshot.getValue();
            // Skips a missing or empty value, and skips everything while no user is cached, since
            // the clear below needs the current uid.
            if (v != null && currentUser != null && !"".equals(v)) {
                // "u1,u2" yields two invitees: two name lookups and 2 × AppConfig.inviteCoins
                // credited.
                String[] values = ((String) v).split(",");
                inviterNames = new String[values.length];
                inviterLoaded = new boolean[values.length];
                loadInviterNames(values);
                AppInitializer.ensureInitialized();
                // Coins are credited here, straight away; inviteHandler only broadcasts the same
                // amount for display once the names arrive.
                CoinWallet.addCoins(values.length * AppConfig.inviteCoins);
                // Removing the node fires this listener again with null, which the check above
                // ignores. Clearing prevents crediting the same invitees twice.
                FirebaseDatabase.getInstance().getReference()
                        .child("users").child(currentUser.getUid())
                        .child("invited").removeValue();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }

}
