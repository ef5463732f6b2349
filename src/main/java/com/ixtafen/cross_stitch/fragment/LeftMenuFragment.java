/*
 * Builds the side drawer menu: navigation items, signed-in user header, coin count and
 * subscription badge. Home and gallery are reported through a MenuSelectListener as 0 and 1, while
 * other items close the drawer through MainActivity and open activities or dialogs. The user
 * header switches between a signed-in look (onUserLoaded) and a sign-in prompt (onUserCleared); a
 * receiver registered for the auth-state broadcast is given this fragment as its UserCallback. The
 * static selectedMenu lets selectMenu calls made before the views exist take effect once
 * onViewCreated runs.
 */
package com.ixtafen.cross_stitch.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.cross_stitch.AppConfig;
import com.ixtafen.cross_stitch.R;
import com.ixtafen.cross_stitch.activity.CoinsStoreActivity;
import com.ixtafen.cross_stitch.activity.ImportActivity2;
import com.ixtafen.cross_stitch.activity.InviteActivity;
import com.ixtafen.cross_stitch.activity.LoginActivity;
import com.ixtafen.cross_stitch.activity.MainActivity;
import com.ixtafen.cross_stitch.activity.TipsActivity;
import com.ixtafen.cross_stitch.bean.User;
import com.ixtafen.cross_stitch.callback.UserCallback;
import com.ixtafen.cross_stitch.cloud.UserSession;
import com.ixtafen.cross_stitch.dialog.SignDialog;
import com.ixtafen.cross_stitch.receiver.OnAuthStateChangeReceiver;
import com.ixtafen.cross_stitch.util.AlbumSaver;
import com.ixtafen.cross_stitch.util.AnalyticsHelper;
import com.ixtafen.cross_stitch.util.AppUtils;
import com.ixtafen.cross_stitch.util.CoinWallet;

public class LeftMenuFragment extends Fragment implements View.OnClickListener, UserCallback {
    /**
     * Static, so the highlighted item survives recreation and is reapplied in onViewCreated.
     */
    private static int selectedMenu = 0;

    private View homeItem;
    private View galleryItem;
    private ImageView avatarView;
    private TextView nameView;
    private View divider;
    private View logoutView;
    private TextView coinsText;
    private OnAuthStateChangeReceiver authReceiver;
    private View diamondBadge;

    /**
     * Needs coinsText, so it can only be called after onViewCreated.
     */
    public void refreshCoins() {
        coinsText.setText(AnalyticsHelper.formatThousands(CoinWallet.getCoins()));
    }

    @Override
    public void onUserLoaded(final User user) {
        // The logout item and its divider appear only while a user is signed in.
        divider.setVisibility(View.VISIBLE);
        logoutView.setVisibility(View.VISIBLE);
        // Removes the ripple background that onUserCleared sets, because the name is not clickable
        // while signed in.
        nameView.setBackgroundDrawable(null);
        nameView.setText(user.getDisplayName());
        // The photo is loaded off the main thread, and the result is posted back to avatarView to
        // change the view on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bm = AlbumSaver.loadBitmap(getContext(), user.getPhotoUrl());
                    final RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), bm);
                    dr.setCircular(true);
                    // The placeholder avatar stays when no bitmap could be loaded; any exception
                    // is printed and ignored.
                    if(bm != null) {
                        avatarView.post(new Runnable() {
                            @Override
                            public void run() {
                                avatarView.setImageDrawable(dr);
                            }
                        });
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }).start();
    }

    @Override
    public void onUserCleared() {
        divider.setVisibility(View.GONE);
        logoutView.setVisibility(View.GONE);
        // Brings back the sign-in prompt; clicks on the avatar or name then open LoginActivity.
        avatarView.setImageResource(R.drawable.ic_signin_avatar);
        nameView.setText(R.string.login);
        nameView.setBackgroundResource(R.drawable.ripple_card);
    }

    /**
     * Receives 0 for home and 1 for gallery, the same values selectMenu uses for highlighting.
     */
    public interface MenuSelectListener {
        void onMenuSelected(int menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_left_menu, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        homeItem = view.findViewById(R.id.menu_home);
        galleryItem = view.findViewById(R.id.menu_gallery);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        divider = view.findViewById(R.id.divider);
        logoutView = view.findViewById(R.id.logout);
        diamondBadge = view.findViewById(R.id.sub_diamond);
        homeItem.setOnClickListener(this);
        galleryItem.setOnClickListener(this);
        view.findViewById(R.id.menu_import).setOnClickListener(this);
        view.findViewById(R.id.menu_feedback).setOnClickListener(this);
        view.findViewById(R.id.menu_tips).setOnClickListener(this);
        view.findViewById(R.id.add_coins).setOnClickListener(this);
        view.findViewById(R.id.menu_rate).setOnClickListener(this);
        view.findViewById(R.id.menu_daily_bonus).setOnClickListener(this);
        view.findViewById(R.id.menu_invite).setOnClickListener(this);
        logoutView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);

        coinsText = (TextView) view.findViewById(R.id.coins);
        // The selected item gets a faint translucent background; the item's own background is kept
        // for the unselected state.
        selectedBackground = new ColorDrawable(0x10000000);
        // Must be read before the next line replaces homeItem's background, or the original
        // drawable would be lost.
        normalBackground = homeItem.getBackground();
        homeItem.setBackgroundDrawable(selectedBackground);

        User user = UserSession.getCurrentUser();
        // Shows a user who is already signed in right away, without waiting for a broadcast.
        if(user != null) onUserLoaded(user);
        // Applies the stored selection, including one set by selectMenu before the views existed.
        selectMenu(selectedMenu);

        authReceiver = new OnAuthStateChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cross.stitch.on_auth_state_changed_action");
        // Unregistered in onDestroy; failures there are printed and ignored.
        getContext().registerReceiver(authReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(authReceiver != null) {
            try {
                getContext().unregisterReceiver(authReceiver);
            } catch (Exception e) { e.printStackTrace(); }
            authReceiver = null;
        }
    }

    private Drawable selectedBackground;
    private Drawable normalBackground;
    /**
     * Must be set with setListener before home or gallery is clicked, since onClick calls it
     * without a null check.
     */
    private MenuSelectListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                ((MainActivity)getActivity()).startDownloads();
                break;
            case R.id.menu_home:
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "menu_home");
                // Unlike the other items, home and gallery leave the drawer to the listener and do
                // not close it here.
                listener.onMenuSelected(0);
                break;
            case R.id.menu_gallery:
                listener.onMenuSelected(1);
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "menu_gallery");
                break;
            case R.id.menu_import:
                ((MainActivity) getActivity()).closeDrawer();
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "menu_import");
                startActivity(new Intent(getContext(), ImportActivity2.class));
                getActivity().overridePendingTransition(R.anim.main_activity_out_enter, R.anim.main_activity_out_exit);
                break;
            case R.id.menu_feedback:
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "menu_feedback");
                AppUtils.sendFeedback(getContext());
                ((MainActivity) getActivity()).closeDrawer();
                break;
            case R.id.menu_rate:
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "menu_rate");
                AppUtils.openMarket(getContext(), AppConfig.marketUrl);
                ((MainActivity) getActivity()).closeDrawer();
                break;
            case R.id.menu_tips:
                ((MainActivity) getActivity()).closeDrawer();
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "menu_tips");
                startActivity(new Intent(getContext(), TipsActivity.class));
                getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                break;
            case R.id.add_coins:
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "menu_add");
                Intent intent = new Intent(getContext(), CoinsStoreActivity.class);
                intent.putExtra("slider", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                break;
            case R.id.avatar:
            case R.id.name:
                // Only opens login when signed out; while signed in these views do nothing.
                if(UserSession.getCurrentUser() == null) {
                    ((MainActivity) getActivity()).closeDrawer();
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                }
                break;
            case R.id.menu_daily_bonus:
                ((MainActivity) getActivity()).closeDrawer();
                // The inviteDialogShown flag on MainActivity is set once the sign dialog is shown
                // and cleared again when it is dismissed.
                new SignDialog(getActivity()).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        MainActivity.inviteDialogShown = false;
                    }
                });
                MainActivity.inviteDialogShown = true;
                break;
            case R.id.menu_invite:
                ((MainActivity) getActivity()).closeDrawer();
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "menu_invite");
                startActivity(new Intent(getContext(), InviteActivity.class));
                getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                break;
        }
    }

    public void selectMenu(int menu) {
        // Stored before the null checks, so a call made before onViewCreated is applied later by
        // it.
        selectedMenu = menu;
        switch (menu) {
            case 0:
                // Skips the work when the item is already highlighted. Values other than 0 and 1
                // are stored but change no view.
                if(homeItem != null && !homeItem.isSelected()) {
                    homeItem.setBackgroundDrawable(selectedBackground);
                    galleryItem.setBackgroundDrawable(normalBackground);
                    homeItem.setSelected(true);
                    galleryItem.setSelected(false);
                }
                break;
            case 1:
                if(galleryItem != null && !galleryItem.isSelected()) {
                    galleryItem.setBackgroundDrawable(selectedBackground);
                    homeItem.setBackgroundDrawable(normalBackground);
                    galleryItem.setSelected(true);
                    homeItem.setSelected(false);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so coins spent or earned in other activities show up on return.
        coinsText.setText(AnalyticsHelper.formatThousands(CoinWallet.getCoins()));

        // The badge follows AppConfig.subscribed on every resume.
        if(AppConfig.subscribed) diamondBadge.setVisibility(View.VISIBLE);
        else diamondBadge.setVisibility(View.GONE);
    }

    /**
     * Connects the home and gallery items to their handler.
     */
    public void setListener(MenuSelectListener listener) {
        this.listener = listener;
    }
}
