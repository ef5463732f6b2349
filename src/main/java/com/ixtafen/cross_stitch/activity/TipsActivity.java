/*
 * Shows a four-page tutorial pager where each page has a title, a message, a looping video from a
 * raw resource, and a dot that marks the current page. While the screen is open, a pause command
 * is broadcast to the music service, and play is sent when it is left by Back or by Skip/Next.
 * Page changes start the current video and pause the others; after any video error the screen
 * switches to a mode that reloads the current video from its URI and stops the rest. The TipPage
 * constants carry each page's dot and VideoView between the pager adapter and the activity, and
 * onDestroy clears them.
 */
package com.ixtafen.cross_stitch.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.AppState;
import com.ixtafen.cross_stitch.R;

public class TipsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    private View nextButton;
    private View skipButton;
    private ViewPager viewPager;
    private TipPage[] tipPages;
    /**
     * True when the intent carries first=true; only then are Next and Skip shown and the Up arrow
     * hidden.
     */
    private boolean firstLaunch;
    /**
     * Set by VideoErrorListener after any playback error and never cleared; from then on a
     * selected page's video is reloaded from its URI, and a page that is left is released with
     * stopPlayback.
     */
    private boolean useUriFallback = false;
    private VideoErrorListener errorListener;
    private TipsPagerAdapter adapter;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tips;
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Each dot is looked up by the id its constant holds, and the first dot starts selected to
        // match page 0.
        tipPages = TipPage.values();
        for (int i = 0; i < tipPages.length; i++) {
            tipPages[i].setPoint(findViewById(tipPages[i].getPointId()));
        }
        tipPages[0].getPoint().setSelected(true);
        nextButton = findViewById(R.id.next);
        skipButton = findViewById(R.id.skip);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Broadcasts the music service's pause command so other audio stops during the tutorial
        // videos; play is broadcast again when the screen is left.
        Intent service = new Intent();
        service.setAction("com.android.music.musicservicecommand");
        service.putExtra("command", "pause");
        sendBroadcast(service);

        errorListener = new VideoErrorListener();
        AppState.musicPlaying = false;
        firstLaunch = getIntent().getBooleanExtra("first", false);
        if (firstLaunch) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            skipButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
        // A limit of 5 is above the four pages, so every page is created and kept, and every
        // TipPage gets its VideoView, which VideoErrorListener and onPageSelected rely on when
        // they reach all of them.
        viewPager.setOffscreenPageLimit(5);
        adapter = new TipsPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(this);

        // The adapter may not have built page 0 yet, in which case this start is skipped and
        // instantiateItem starts page 0 itself.
        if (tipPages[0].getVideoView() != null) {
            tipPages[0].getVideoView().start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // On the last page Next acts like Skip; on any other page it scrolls one page on.
                if (viewPager.getCurrentItem() == tipPages.length - 1) {
                    goToCrossStitch();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                break;

            case R.id.skip:
                goToCrossStitch();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_bottom_out);
        Intent service = new Intent();
        service.setAction("com.android.music.musicservicecommand");
        service.putExtra("command", "play");
        sendBroadcast(service);
    }

    private void goToCrossStitch() {
        // The tutorial finishes before CrossStitchActivity starts, so Back from there does not
        // return here, and every extra of the launching intent is passed on.
        finish();
        Intent intent = new Intent(TipsActivity.this, CrossStitchActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
        Intent service = new Intent();
        service.setAction("com.android.music.musicservicecommand");
        service.putExtra("command", "play");
        sendBroadcast(service);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the current page's video is restarted on resume and paused on pause; the others
        // were already paused or stopped by onPageSelected.
        if (tipPages[viewPager.getCurrentItem()].getVideoView() != null) {
            tipPages[viewPager.getCurrentItem()].getVideoView().start();
        }
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tipPages[viewPager.getCurrentItem()].getVideoView() != null) {
            tipPages[viewPager.getCurrentItem()].getVideoView().pause();
        }
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < tipPages.length; i++) {
            VideoView videoView = tipPages[i].getVideoView();
            if (videoView != null) {
                videoView.stopPlayback();
            }
            // The constants outlive this activity, so they let go of its views
            tipPages[i].setVideoView(null);
            tipPages[i].setPoint(null);
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int i) {
        // Exactly one dot ends up selected: the one at the new index.
        for (int j = 0; j < tipPages.length; j++) {
            TipPage tipPage = tipPages[j];
            if (j == i) {
                tipPage.getPoint().setSelected(true);
                if (tipPage.getVideoView() != null) {
                    // In fallback mode the page being left was released by stopPlayback, so its
                    // URI is set again before start; otherwise pause and start reuse the prepared
                    // player.
                    if (useUriFallback) {
                        String videoPath = "android.resource://" + AppConfig.packageName + "/" + tipPages[j].getRaw();
                        tipPages[j].getVideoView().setVideoURI(Uri.parse(videoPath));
                        tipPages[j].getVideoView().start();
                    } else {
                        tipPage.getVideoView().start();
                    }
                }
            } else {
                tipPage.getPoint().setSelected(false);
                if (tipPage.getVideoView() != null) {
                    if (useUriFallback) {
                        tipPage.getVideoView().stopPlayback();
                    } else {
                        tipPage.getVideoView().pause();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) { }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On the first completion the video is restarted and looping is turned on, so from then on
        // it plays in a loop.
        mp.start();
        mp.setLooping(true);
    }

    /**
     * The constants keep per-activity views (the dot and the VideoView) in fields, so values
     * written by one TipsActivity stay until onDestroy clears them.
     */
    private enum TipPage {
        PAGER_1(R.string.tip_title_1, R.string.tip_message_1, R.raw.click, R.id.point1, null, null),
        PAGER_2(R.string.tip_title_2, R.string.tip_message_2, R.raw.move, R.id.point2, null, null),
        PAGER_3(R.string.tip_title_3, R.string.tip_message_3, R.raw.fill, R.id.point3, null, null),
        PAGER_4(R.string.tip_title_4, R.string.tip_message_4, R.raw.unpick, R.id.point4, null, null);

        private int title;
        private int message;
        private int raw;
        private int pointId;
        private View point;
        private VideoView videoView;

        TipPage(int title, int message, int raw, int pointId, View point, VideoView videoView) {
            this.title = title;
            this.message = message;
            this.raw = raw;
            this.pointId = pointId;
            this.point = point;
            this.videoView = videoView;
        }

        public View getPoint() {
            return point;
        }

        public void setPoint(View point) {
            this.point = point;
        }

        public VideoView getVideoView() {
            return videoView;
        }

        public void setVideoView(VideoView videoView) {
            this.videoView = videoView;
        }

        public int getTitle() {
            return title;
        }

        public int getMessage() {
            return message;
        }

        public int getRaw() {
            return raw;
        }

        public int getPointId() {
            return pointId;
        }
    }

    private class TipsPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tipPages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = layoutInflater.inflate(R.layout.tips_item, container, false);
            VideoView videoView = (VideoView) root.findViewById(R.id.video_view);
            // The video is addressed by its raw resource id in an android.resource URI under the
            // app's package name.
            String videoPath = "android.resource://" + AppConfig.packageName + "/" + tipPages[position].getRaw();
            videoView.setVideoURI(Uri.parse(videoPath));
            videoView.setOnCompletionListener(TipsActivity.this);
            videoView.setOnErrorListener(errorListener);
            // Storing the view in the constant is what lets the activity start, pause and stop
            // this page later.
            tipPages[position].setVideoView(videoView);
            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(tipPages[position].getTitle());
            TextView message = (TextView) root.findViewById(R.id.message);
            message.setText(tipPages[position].getMessage());

            // Page 0 starts as soon as it is built, since initData may run before it exists.
            if (position == 0) {
                videoView.start();
            }

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Audio focus for music playback is requested each time a page is built; onDestroy
            // abandons it with the same null listener.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            container.addView(root);
            return root;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so a view matches only
            // itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private class VideoErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // From the first error on, every page is in fallback mode: pages other than the
            // current one are released, and the current one is reloaded from its URI and started.
            useUriFallback = true;
            for (int i = 0; i < tipPages.length; i++) {
                if (i != viewPager.getCurrentItem()) {
                    tipPages[i].getVideoView().stopPlayback();
                } else {
                    String videoPath = "android.resource://" + AppConfig.packageName + "/" + tipPages[i].getRaw();
                    tipPages[i].getVideoView().setVideoURI(Uri.parse(videoPath));
                    tipPages[i].getVideoView().start();
                }
            }
            // Returning true tells VideoView the error is handled, so it shows no error dialog of
            // its own.
            return true;
        }
    }
}
