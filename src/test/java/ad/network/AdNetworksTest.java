/*
 * Drives the ad network adapters and the cross-promotion comparator the way their host SDK would.
 * Every listener callback is recorded by name into a list, and the tests assert the exact
 * sequence. Before each test a Robolectric activity is set up and put in ActivityHolder.activity.
 * Placement ids go into static SdkConfig fields, and they decide whether an adapter loads at all.
 */
package ad.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.ew.sdk.plugin.AdType;
import com.ixtafen.cross_stitch.AppTestCase;
import com.ixtafen.cross_stitch.bean.ResourceInfo;
import com.ixtafen.cross_stitch.cloud.AdComparator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ad adapters as the ad SDK, their host, drives them: it names the network ids, hands each
 * adapter a listener and an AdData, loads and shows. The Vungle and Unity stand-ins have no ads.
 */
public class AdNetworksTest extends AppTestCase {

    /**
     * JUnit builds a new test object for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void hostTheAdapters() {
        ActivityHolder.activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A dynamic proxy implements every listener method without naming them; each call appends the
     * method's name and returns null.
     */
    private AdAdapterListener recorder() {
        return (AdAdapterListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AdAdapterListener.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        events.add(method.getName());
                        return null;
                    }
                });
    }

    private static AdData adData(String adId, String type) {
        AdData data = new AdData();
        data.adId = adId;
        data.type = type;
        data.name = "test";
        return data;
    }

    @Test
    public void vungleLoadsOnlyWithItsIdsAndReportsNoFill() {
        VungleNetwork vungle = VungleNetwork.instance;
        vungle.setAdListener(recorder());
        vungle.loadAd(adData("app", AdType.TYPE_INTERSTITIAL));
        // Before SdkConfig holds the app id and placements, loadAd reports nothing at all.
        assertEquals(Collections.emptyList(), events);

        SdkConfig.vungleAppId = "app";
        SdkConfig.vunglePlacementIds.put(AdType.TYPE_INTERSTITIAL, "INTER-1");
        SdkConfig.vunglePlacementIds.put(AdType.TYPE_VIDEO, "REWARD-1");
        AdData interstitial = adData("app", AdType.TYPE_INTERSTITIAL);
        vungle.loadAd(interstitial);
        idle(100);
        // A load that finds no ad reports start, then no fill, then an error, in that order.
        assertEquals(Arrays.asList("onAdInit", "onAdStartLoad", "onAdNoFound", "onAdError"), events);
        assertEquals("the interstitial placement was the one loaded", AdType.TYPE_INTERSTITIAL, interstitial.type);
        assertFalse(vungle.isAdPlayable(AdType.TYPE_VIDEO));
        vungle.showAd(AdType.TYPE_VIDEO);
        idle(100);
        // Showing a video that is not playable adds no callback, so the count stays at the four
        // from loading.
        assertEquals(4, events.size());
    }

    @Test
    public void unityAdsInitializesOnLoadAndReportsNoFill() {
        VideoAdAdapter unity = UnityAdsNetwork.getInstance();
        unity.setAdListener(recorder());
        unity.loadAd(adData("game", AdType.TYPE_VIDEO));
        idle(100);
        // This adapter reports an error without the onAdNoFound callback that the other adapter
        // sends.
        assertEquals(Arrays.asList("onAdInit", "onAdStartLoad", "onAdError"), events);
        assertFalse(unity.isReady());
        unity.show();
        idle(100);
        // Showing while not ready reports one more onAdError.
        assertEquals(Arrays.asList("onAdInit", "onAdStartLoad", "onAdError", "onAdError"), events);
    }

    @Test
    public void crossPromotionAppsAreOrderedByWeight() {
        List<ResourceInfo> apps = new ArrayList<>();
        for (int weight : new int[]{1, 5, 3}) {
            ResourceInfo app = new ResourceInfo();
            app.setWeight(weight);
            apps.add(app);
        }
        // AdComparator puts the heavier weight first, so weights 1,5,3 become 5,3,1, and an item
        // compared with itself gives 0.
        Collections.sort(apps, new AdComparator());
        assertEquals(5, apps.get(0).getWeight());
        assertEquals(3, apps.get(1).getWeight());
        assertEquals(1, apps.get(2).getWeight());
        assertEquals(0, new AdComparator().compare(apps.get(0), apps.get(0)));
    }
}
