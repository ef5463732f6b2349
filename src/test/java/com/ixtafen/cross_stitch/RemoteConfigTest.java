/*
 * Checks how the app reacts to server changes. Each test fills files with paths and bodies,
 * publishes a pattern version and a language version through FirebaseDatabase, then starts the
 * main screen and polls until the app has stored the result. Before every test, startServer runs a
 * loopback HTTP server and points AppConfig.serverOverride at it. Its handler records every
 * requested path in requested, so tests can assert what was and was not fetched. Locale and time
 * broadcasts go straight to the manifest's receivers, and stopServer undoes the override and the
 * default locale.
 */
package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.ixtafen.cross_stitch.activity.GroupActivity;
import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.entity.PatternCategory;
import com.ixtafen.cross_stitch.entity.WorkDetail;
import com.ixtafen.cross_stitch.service.GroupService;
import com.ixtafen.cross_stitch.service.WorkService;
import com.ixtafen.cross_stitch.util.DateUtils;
import com.ixtafen.cross_stitch.util.PrefsHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * New patterns and names from the server, and the locale and time broadcasts. The app's download
 * and time hosts point at a server on loopback, which serves what each test puts in {@link #files}.
 */
public class RemoteConfigTest extends AppTestCase {

    /**
     * Keyed by the raw, still percent-encoded request path. The map is filled on the test thread
     * and read by the server's pool threads.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * A copy-on-write list, because the handler appends from pool threads while the test thread
     * iterates it.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which getAddress reads back to build the
        // override URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getRawPath keeps escapes such as %2F, so keys in files must be written in
                // encoded form.
                String path = exchange.getRequestURI().getRawPath();
                requested.add(path);
                byte[] body = files.get(path);
                exchange.getResponseHeaders().set("Connection", "close");
                // An unknown path answers 404 with length -1, which tells HttpServer to send no
                // body. A known path sends its exact length.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        AppConfig.serverOverride = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        AppConfig.serverOverride = null;
        // Resets the default locale because the locale test switches the shared JVM default to
        // France.
        Locale.setDefault(Locale.US);
    }

    /**
     * Writes version and language together as one map under "config", replacing the whole node
     * each time.
     */
    private static void publishConfig(long version, long language) {
        Map<String, Object> config = new HashMap<>();
        config.put("version", version);
        config.put("language", language);
        FirebaseDatabase.getInstance().getReference().child("config").setValue(config);
    }

    private static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aNewerConfigVersionInsertsTheServedPatternsAndFetchesTheirImages() throws Exception {
        seedThroughSplash();
        // Group 10 is served as an empty entry. Group 50 is new in category 9, with a cover, price
        // 0 and one work "1" whose paths are relative to the bucket.
        files.put("/patterns.json", text("{\"groups\": {\"10\": {}, \"50\": {\"cover\": \"new/Kites/kites.jpg\", \"enable\": 1,"
                + " \"price\": 0, \"size\": 1, \"date\": 0, \"category\": 9,"
                + " \"1\": {\"srcPath\": \"new/Kites/kite1.jpg\", \"path\": \"new/Kites/kite1.png\"}}}}"));
        // the cover is in the Storage stand-in; the work's images only come over HTTP
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://demo-bucket.example/new/Kites/kites.jpg")
                .putBytes(image(8, 8, Bitmap.CompressFormat.JPEG));
        // These keys follow the bucket's HTTP download path, with each slash of the object name
        // encoded as %2F.
        files.put("/v0/b/demo-bucket.example/o/new%2FKites%2Fkite1.jpg", image(8, 6, Bitmap.CompressFormat.JPEG));
        files.put("/v0/b/demo-bucket.example/o/new%2FKites%2Fkite1.png", image(8, 6, Bitmap.CompressFormat.PNG));
        // Pattern version 1 is expected to be newer than the stored one, which makes the app fetch
        // patterns.json.
        publishConfig(1, 0);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the new category gets its tab, and the cover arrives once the card asks for it
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A fourth tab means category 9 was added to the home page.
                return ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() == 4;
            }
        });
        // The accepted version is stored under "version", the value the next config is compared
        // against.
        assertEquals(1, PrefsHelper.getInt(app(), "version", 0));
        final GroupService groups = new GroupService();
        final PatternCategory kites = groups.findOrMergeGroup(50);
        final WorkService works = new WorkService();
        // the group's works are stored after its tab shows, and the screen lists them when it opens
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !groups.loadGroup(kites.getGroupId()).getCoverPath().startsWith("gs://")
                        && !works.listWorksInGroup(kites.getGroupId()).isEmpty();
            }
        });
        assertTrue(new File(groups.loadGroup(kites.getGroupId()).getCoverPath()).isFile());

        // opening the group asks for its pictures, which come over HTTP
        Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("id", (long) kites.getGroupId()))
                .setup().windowFocusChanged(true);
        final WorkDetail kite = works.listWorksInGroup(kites.getGroupId()).get(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WorkDetail w = works.loadWork(kite.getId());
                return !w.getPixelsBitmap().startsWith("gs://") && !w.getSrcBitmap().startsWith("gs://");
            }
        });
        WorkDetail loaded = works.loadWork(kite.getId());
        assertTrue(new File(loaded.getSrcBitmap()).isFile());
        // The work's width and height come from the fetched 8x6 images, since the served JSON
        // gives no size.
        assertEquals(8, (int) loaded.getWidth());
        assertEquals(6, (int) loaded.getHeight());
    }

    @Test
    public void aCategoryServedWhileTheGalleryIsOpenShowsOnTheHomePageLater() throws Exception {
        seedThroughSplash();
        // Size 0 and no works: only the category and its group are served.
        files.put("/patterns.json", text("{\"groups\": {\"10\": {}, \"50\": {\"cover\": \"new/Kites/kites.jpg\", \"enable\": 1,"
                + " \"price\": 0, \"size\": 0, \"date\": 0, \"category\": 9}}}"));
        publishConfig(1, 0);
        // With currentPage at 1 the main screen opens away from home, so the new tab can only
        // appear once onMenuSelected(0) shows the home page.
        setStatic("com.ixtafen.cross_stitch.activity.MainActivity", "currentPage", 1);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> new GroupService().findOrMergeGroup(50) != null);
        idle(500);
        main.onMenuSelected(0);
        waitFor(() -> ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() == 4);
    }

    @Test
    public void aConfigNoNewerThanTheStoredOneRequestsNothing() throws Exception {
        seedThroughSplash();
        // The stored version 3 is above the published 2, and the language version is republished
        // unchanged, so neither may trigger a download.
        AppState.configVersion = 3;
        int groupCount = new GroupService().listVisibleGroups().size();
        publishConfig(2, AppState.languageVersion);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Ten rounds of looper idling and 50 ms sleeps give background work time to issue any
        // request before the list is checked.
        for (int i = 0; i < 10; i++) {
            idle(100);
            Thread.sleep(50);
        }
        assertTrue(requested.isEmpty());
        assertEquals(groupCount, new GroupService().listVisibleGroups().size());
    }

    @Test
    public void aNewerLanguageVersionRenamesTheGroups() throws Exception {
        seedThroughSplash();
        files.put("/language.json", text("{\"version\": 2, \"group\": {\"10\": {\"def\": \"Kittens\", \"en\": \"Kittens\"}},"
                + " \"category\": {\"1\": {\"def\": \"Pets\"}}}"));
        // Pattern version 0 is not newer, so only the language file may be fetched, which
        // requestedOtherThan confirms at the end.
        publishConfig(0, 2);

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppState.languageVersion == 2;
            }
        });
        // The served name replaces the group's name, and the file is kept as config/language.json
        // in the app's files dir.
        assertEquals("Kittens", new GroupService().findOrMergeGroup(10).getLocalizedName(app()));
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(app().getFilesDir(), "config/language.json").toPath()),
                StandardCharsets.UTF_8).contains("Kittens"));
        assertNull(requestedOtherThan("/language.json"));
    }

    /**
     * Returns the first recorded path that differs from the given one, or null when every request
     * was for it or none was made.
     */
    private String requestedOtherThan(String path) {
        for (String p : requested) {
            if (!p.equals(path)) {
                return p;
            }
        }
        return null;
    }

    /** Hands a broadcast to the receiver that the manifest declares for it, as the system does. */
    private static void deliver(Intent intent) throws Exception {
        // queryBroadcastReceivers resolves the intent against the manifest. The receiver is then
        // built through its no-argument constructor and called directly on this thread.
        ResolveInfo receiver = only(app().getPackageManager().queryBroadcastReceivers(intent, 0));
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), intent);
    }

    @Test
    public void aLocaleChangeUpdatesLanguageAndCountry() throws Exception {
        seedThroughSplash();
        Locale.setDefault(Locale.FRANCE);
        deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle(100);
        assertEquals("fr", AppState.language);
        assertEquals("FR", AppState.country);
        // Under the French locale the group's localized name changes without any new language file
        // being served.
        assertEquals("Chats", new GroupService().findOrMergeGroup(10).getLocalizedName(app()));
    }

    @Test
    public void aClockAheadOfTheTimeServiceRestartsTheDailyBonus() throws Exception {
        seedThroughSplash();
        final int today = DateUtils.getDayIndex(System.currentTimeMillis());
        AppState.signDate = today;
        // The served time is two days behind the device clock. With signDate already at today, the
        // receiver must move it to today + 1 and store one signing in "sign_times".
        files.put("/time", text(String.valueOf(System.currentTimeMillis() - 2 * 86400000L)));
        deliver(new Intent(Intent.ACTION_TIME_CHANGED));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppState.signDate == today + 1;
            }
        });
        assertEquals(1, PrefsHelper.getInt(app(), "sign_times", 0));
    }
}
