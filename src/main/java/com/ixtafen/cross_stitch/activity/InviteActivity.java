/*
 * Requires a signed-in user, sending anyone else to LoginActivity. For a user it builds a deep
 * link carrying their uid and display name, wraps it as a Firebase dynamic link, stores the link
 * locally once, shows it, and shares it with an invitation text on tap.
 */
package com.ixtafen.cross_stitch.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.bean.User;
import com.ixtafen.cross_stitch.cloud.UserSession;
import com.ixtafen.cross_stitch.entity.LocalizedText;
import com.ixtafen.cross_stitch.service.InviteLinkService;
import com.ixtafen.cross_stitch.util.AppInitializer;
import com.ixtafen.cross_stitch.util.ShareHelper;

/**
 * Invites friends with a link that names the signed-in user; each friend who joins through it
 * brings the user inviteCoins.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private String link;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    public void initToolbar() {
        toolbar.setTitle(R.string.menu_invite);
    }

    @Override
    public void initData() {
        User user = UserSession.getCurrentUser();
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // The message shows whatever AppConfig.inviteCoins holds once loadInviteCoinsConfig
        // returns.
        AppInitializer.loadInviteCoinsConfig();
        ((TextView) findViewById(R.id.invite_msg)).setText(String.format(getString(R.string.invite_msg), AppConfig.inviteCoins));

        Uri deepLink = Uri.parse(getString(R.string.invite_deep_link)).buildUpon()
                .appendQueryParameter("invitedby", user.getUid())
                .appendQueryParameter("name", user.getDisplayName())
                .build();
        // buildDynamicLink assembles the long link on the device without a network call, so the
        // same user always gets the same link.
        link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDynamicLinkDomain(getString(R.string.dynamic_link_domain))
                .buildDynamicLink().getUri().toString();
        InviteLinkService service = new InviteLinkService();
        // Looking the link up first keeps one stored row per link when the screen is opened again.
        if (service.findInviteLink(link) == null) {
            service.insertInviteLink(new LocalizedText(null, link, user.getDisplayName(), user.getUid()));
        }
        ((TextView) findViewById(R.id.link)).setText(link);
        findViewById(R.id.share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The shared text is the invitation string, a line break and the link.
        ShareHelper.shareToApp(null, 0, this, null, getString(R.string.invite_text) + '\n' + link);
    }
}
