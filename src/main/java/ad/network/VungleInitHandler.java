/*
 * Logs the Vungle init result and clears VungleNetwork.loading on both success and failure, so
 * loadAd is accepted again either way.
 */
package ad.network;

import com.vungle.publisher.VungleInitListener;

class VungleInitHandler implements VungleInitListener {
    final VungleNetwork adapter;

    VungleInitHandler(final VungleNetwork adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        adapter.loading = false;
        SdkLog.logAd("nvungle", "all", "init success");
    }

    @Override
    public void onFailure(final Throwable throwable) {
        SdkLog.logAd("nvungle", "all", "init failed");
        adapter.loading = false;
    }
}
