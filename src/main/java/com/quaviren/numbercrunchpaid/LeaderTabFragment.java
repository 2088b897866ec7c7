/*
 * Builds a two-tab leaderboard screen inside a child FragmentTabHost and, if there is no Facebook
 * access token when the fragment starts, shows a Facebook connect fragment that asks the user to
 * log in. Before that fragment loads, a broadcast receiver is registered for a login action. When
 * that broadcast arrives while the view still exists, the receiver switches to the friend leaders
 * tab. onDestroyView clears the tab host reference so the receiver leaves it alone afterwards, and
 * onDestroy unregisters the receiver. Each attached child fragment is recorded by its tag.
 */
package com.quaviren.numbercrunchpaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.facebook.AccessToken;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;

import java.util.HashMap;

public class LeaderTabFragment extends BaseFragment {

    private String lastTag;
    private FragmentTabHost mTabHost;
    private FrameLayout layout;
    /**
     * Filled only by onAttachFragment, keyed by each child fragment's tag; a later child with the
     * same tag replaces the earlier entry.
     */
    private HashMap<String, Fragment> mapTabInfo = new HashMap<String, Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = (FrameLayout) inflater.inflate(R.layout.fragment_leader_tab,
                container, false);

        mTabHost = (FragmentTabHost) layout
                .findViewById(android.R.id.tabhost);

        FragmentManager fragmentManager = getChildFragmentManager();
        // setup must run before any addTab call. Using the child fragment manager ties the tab
        // fragments to this fragment, and their attachment is what calls onAttachFragment.
        mTabHost.setup(getActivity(), fragmentManager,
                android.R.id.tabcontent);

        TabHost.TabSpec firstTabSpec = mTabHost.newTabSpec("Leaders").setIndicator(
                "LeaderBoard");
        mTabHost.addTab(firstTabSpec, LeaderBoardFragment.class, null);
        lastTag = "Leaders";

        TabHost.TabSpec secondTabSpec = mTabHost.newTabSpec("Friends").setIndicator(
                "Friend Leaders");
        // The friend tab must stay the last one added, because showFacebookLeader selects it by
        // position rather than by tag.
        mTabHost.addTab(secondTabSpec, FriendLeaderFragment.class, null);

        setFonts(layout);
        return (layout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible, so the prompt can be requested
        // repeatedly; doConnect shows it only while windowPopped is false.
        if (AccessToken.getCurrentAccessToken() == null) {
            doConnect("Don't see your score here? Login with FB to register your scores.");
        }
    }

    private void doConnect(String message) {
        Constants.PLAY_SOUND_CLICK();
        if (!windowPopped) {
            windowPopped = true;
            Bundle args = new Bundle();
            args.putBoolean("startConnecting", false);
            args.putBoolean("askFriend", true);
            args.putString("message", message);
            FacebookConnectFragment fragment = new FacebookConnectFragment();
            // The receiver is unregistered before it is registered again for the login action, so
            // a repeated call starts from the same state.
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            MyApplication.getInstance()
                    .registerBroadcast(mMessageReceiver,
                            "com.quaviren.numbercrunch.loggedId");
            ActivityHelper.loadFacebookFragment((AppCompatActivity) getActivity(), args);
        }
    }

    private void showFacebookLeader() {
        // With the two tabs added in onCreateView, the count is 2 and index 1 is selected, which
        // is the Friends tab.
        mTabHost.setCurrentTab(mTabHost.getTabWidget().getTabCount() - 1);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        mapTabInfo.put(fragment.getTag(), fragment);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action string must match the one registered in doConnect. After onDestroyView
            // there is no tab host to switch.
            if (intent.getAction().equals("com.quaviren.numbercrunch.loggedId") && mTabHost != null) {
                showFacebookLeader();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once this is null, a login broadcast that arrives between onDestroyView and onDestroy is
        // ignored instead of touching a tab host that is gone.
        mTabHost = null;
    }

    @Override
    public void onDestroy() {
        // The receiver stays registered across view recreation and is removed only when the
        // fragment itself is destroyed.
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        super.onDestroy();
    }
}
