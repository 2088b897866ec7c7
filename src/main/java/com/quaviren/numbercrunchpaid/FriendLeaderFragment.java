/*
 * Shows a ranked leaderboard of the signed-in user's Facebook friends. With no access token,
 * onCreateView opens a connect prompt and waits on a one-shot broadcast for login or cancel.
 * Otherwise layoutFriends fetches app friends, fillLeadersData sends their ids plus the user's own
 * to the server, and BackFromServer sorts the returned rows by rank before fillRows draws one
 * table row per player with a score bar and avatar. Every server and image request carries TAG so
 * onDestroyView can cancel them, and the shared iamclosed flag stops late callbacks from touching
 * views after the view is gone.
 */
package com.quaviren.numbercrunchpaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyRequestQueue;
import com.quaviren.helpers.ServerRequestHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.CacheManager;
import com.quaviren.managers.FacebookManager;
import com.quaviren.managers.FontManager;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FriendLeaderFragment extends BaseFragment {
    /**
     * Rows from the server, each a HashMap with rank, score, euid, firstname, lastname, butterfly
     * and optionally picurl; each successful response replaces it, and onDestroyView clears it.
     */
    private List _friendsInfo;
    /**
     * Friend entries with duplicates removed, plus the user's own euid when known; built in
     * fillLeadersData and cleared in onDestroyView.
     */
    private List _friendsDetails;
    /**
     * Passed as the request tag for server posts and avatar downloads, so cancelMyRequest(TAG) in
     * onDestroyView cancels all of them together.
     */
    private String TAG = "FriendLeaderFragment";
    private int _totalRows;
    private String type;
    private TableLayout tblView;
    private AnimationDrawable frameAnimation;
    private ImageView waitImage;
    private TextView lblHeader;
    private boolean done = false;
    /**
     * Set true in onDestroyView and false in onCreateView; asynchronous callbacks check it before
     * touching the views.
     */
    private boolean iamclosed = false;
    /**
     * Highest score among the current rows; fillRows divides by it to size each score bar.
     */
    private int _maxScore;
    private View layout;
    /**
     * Reacts to the result of the connect prompt opened in doConnect.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering on the first broadcast makes each registration handle a single login
            // or cancel event.
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            if (!iamclosed) {
                if (intent.getAction().equals("com.quaviren.numbercrunch.loggedId"))  //when user login we reload data
                {
                    frameAnimation.start();
                    layoutFriends();
                }
                if (intent.getAction().equals("com.quaviren.numbercrunch.cancelled")) {
                    // Only when cancelling still leaves no token does the parent tab flip back, so
                    // a cancel after a completed login keeps this view.
                    if (AccessToken.getCurrentAccessToken() == null) {
                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // Looks up the parent by tag and casts it to TabLeaderFragment; the
                            // flip depends on that fragment being present under this tag.
                            TabLeaderFragment parent = (TabLeaderFragment) fragmentManager.findFragmentByTag(ActivityConstants.PopupWindowLeaders);
                            parent.flipToLeaderFragment(true);
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        // A layout that was already built is reused only while logged in. It is detached from the
        // container first so it can be returned again, and its data is loaded again, because
        // onDestroyView cancelled the loads and dropped frameAnimation. Without a token the layout
        // is inflated again so the connect prompt runs again.
        iamclosed = false;
        if (layout != null && AccessToken.getCurrentAccessToken() != null) {
            container.removeView(layout);
            frameAnimation = (AnimationDrawable)waitImage.getBackground();
            layoutFriends();
        } else {
            // Inflated without attaching, because the container attaches the returned view itself.
            layout = inflater.inflate(R.layout.fragment_friend_leader, container, false);
            ViewGroup.LayoutParams contentViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            waitImage = (ImageView)layout.findViewById(R.id.imgFLBWait);
            waitImage.setBackgroundResource(R.drawable.loading_anim);
            waitImage.setAdjustViewBounds(true);
            waitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            frameAnimation = (AnimationDrawable)waitImage.getBackground();
            tblView = (TableLayout)layout.findViewById(R.id.viewTable);
            FrameLayout.LayoutParams frameViewLayout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(frameViewLayout);
            // The FrameLayout params were set just above, so adjustTableSize takes its FrameLayout
            // branch here.
            adjustTableSize();
            layout.setLayoutParams(contentViewLayout);
            // With no token the connect prompt is shown and loading waits for the loggedId
            // broadcast; with a token the friends load starts at once.
            if (AccessToken.getCurrentAccessToken() == null) {
                doConnect(getString(R.string.connect_friends));
            } else {
                layoutFriends();
            }
        }
        setFonts(layout);
        return layout;
    }

    /**
     * Replaces the table's layout params with MATCH_PARENT params of the same class as the current
     * ones, using LinearLayout params when the parent uses them and FrameLayout params otherwise.
     */
    protected void adjustTableSize() {
        if (tblView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams frameViewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(frameViewLayout);
        } else {
            FrameLayout.LayoutParams frameViewLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tblView.setLayoutParams(frameViewLayout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When offline, only a dialog is shown and no connect fragment opens, so the receiver is not
     * registered and the view stays on its loading state.
     */
    private void doConnect(String message) {
        Constants.PLAY_SOUND_CLICK();
        if (!MyApplication.getInstance().checkReachability()) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),
                    getString(R.string.check_network_setting), getActivity(),
                    getString(R.string.ok), null, null);
            return;
        }
        // windowPopped, inherited from the base class, keeps repeated calls from opening more than
        // one connect fragment.
        if (!windowPopped)
        {
            windowPopped= true;
            Bundle bundle = new Bundle();
            // These extras configure the connect fragment; message is the prompt text passed in by
            // the caller.
            bundle.putBoolean("startConnecting", false);
            bundle.putBoolean("askFriend", true);
            bundle.putString("message", message);

            FacebookConnectFragment facebookFragment = new FacebookConnectFragment();
            // Unregistering before registering resets the receiver so it listens for exactly these
            // two actions.
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.loggedId");     //when user choose ok
            MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.cancelled");   //if user press cancel on login page
            ActivityHelper.loadFacebookFragment((AppCompatActivity)getActivity(), bundle);

        }

    }

    /**
     * Starts an asynchronous friends query; when it returns while the view is open, it stops the
     * spinner, then shows the error text if parms[0] is a FacebookRequestError, or otherwise
     * passes the friend list to fillLeadersData. Null parms only stop the spinner, and an
     * exception while starting the query is swallowed, leaving the spinner running.
     */
    public void layoutFriends() {
        try {
            FacebookManager.getInstance().getAppFriendsAsync(new FacebookManager.CompletionHandler() {
                @Override
                public void execute(Object... parms) {
                    if (!iamclosed) {
                        frameAnimation.stop();
                        waitImage.setVisibility(View.INVISIBLE);
                        if (parms != null) {
                            if (parms[0] instanceof FacebookRequestError) {
                                TextView textView = (TextView)layout.findViewById(R.id.errorMesage);
                                textView.setVisibility(View.VISIBLE);
                                frameAnimation.stop();
                                waitImage.setVisibility(View.INVISIBLE);
                            } else {
                                List friends = (List) parms[0];
                                fillLeadersData(friends);
                            }
                        }
                    }
                }
            });
        } catch(Exception e) {

        }
    }

    /**
     * Marks the view closed before anything else so callbacks that arrive during teardown skip
     * their view updates.
     */
    @Override
    public void onDestroyView() {
        iamclosed = true;
        // Cancels every outstanding request tagged with TAG, both the server posts and the avatar
        // downloads.
        MyRequestQueue.getInstance().cancelMyRequest(TAG);
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
        if (_friendsDetails != null) {
            _friendsDetails.clear();
            _friendsDetails = null;
        }
        if (_friendsInfo != null) {
            _friendsInfo.clear();
            _friendsInfo = null;
        }
        // Releases the layout's drawables; onCreateView sets the spinner background again only
        // when it inflates a fresh layout.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }

    /**
     * Returns an empty Bundle; no state is written into it.
     */
    private Bundle saveState() {
        Bundle state= new Bundle();
        return state;
    }

    /**
     * Asks the server for the global leaderboard, adding memberid and euid only when the user's
     * euid is known; a successful response goes through the same BackFromServer path as the
     * friends list.
     */
    private void requestGlobalLeaders() {
        try {
            HashMap<String, String> parmDict = new HashMap<String, String>();
            parmDict.put("myaction", "globalleaders");
            if (SessionHelper.getMyEuid() != null) {
                parmDict.put("memberid", SessionHelper.getMyId());
                parmDict.put("euid", SessionHelper.getMyEuid());
            }
            try {
                ServerRequestHelper.postDataWithServices(parmDict, null, false, TAG, new ServerRequestHelper.VCompletionHandler() {
                    @Override
                    public void success(Object response) {
                        if (!iamclosed) {
                            frameAnimation.stop();
                            waitImage.setVisibility(View.INVISIBLE);
                            TextView textView = (TextView)layout.findViewById(R.id.errorMesage);
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                            List result = (List) response;
                            _friendsInfo = new ArrayList(result);
                            BackFromServer();
                        }
                    }

                    @Override
                    public void error(Error error) {
                        TextView textView = (TextView) layout.findViewById(R.id.errorMesage);
                        textView.setVisibility(View.VISIBLE);
                        frameAnimation.stop();
                        waitImage.setVisibility(View.INVISIBLE);
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Posts the friend ids joined with commas, for example ["a","b"] plus own euid "me" becoming
     * "a,b,me", so the user's own row comes back ranked among friends.
     */
    private void requestForLevelDetails(List friendIds) {
        try {
            HashMap<String, String> parmDict = new HashMap<String, String>();
            parmDict.put("myaction", "friendLevelStatus");
            if (SessionHelper.getMyEuid() != null) {
                parmDict.put("memberid", SessionHelper.getMyId());
                parmDict.put("euid", SessionHelper.getMyEuid());
            }
            // Appends to the caller's list itself, so the list passed in grows by one entry.
            friendIds.add(SessionHelper.getMyEuid()); //add own id
            String friendList = TextUtils.join(",", friendIds);
            parmDict.put("friends", friendList);
            try {
                ServerRequestHelper.postDataWithServices(parmDict, null, false, TAG, new ServerRequestHelper.VCompletionHandler() {
                    @Override
                    public void success(Object response) {
                        // Stops the spinner and hides any earlier error message before replacing
                        // the rows with a copy of the response.
                        frameAnimation.stop();
                        waitImage.setVisibility(View.INVISIBLE);
                        TextView textView = (TextView)layout.findViewById(R.id.errorMesage);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                        List result = (List)response;
                        _friendsInfo = new ArrayList(result);
                        BackFromServer();
                    }

                    @Override
                    public void error(Error error) {
                        // On a failed request the error text is shown and the spinner stopped,
                        // leaving any rows already in the table in place.
                        TextView textView = (TextView)layout.findViewById(R.id.errorMesage);
                        textView.setVisibility(View.VISIBLE);
                        frameAnimation.stop();
                        waitImage.setVisibility(View.INVISIBLE);
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The HashSet removes duplicates by entry equality, but the ids sent to the server are read
     * from the original list's "id" values, so duplicates there are still sent.
     */
    private void fillLeadersData(List result) {
        HashSet uniqueSet = new HashSet(result);
        _friendsDetails = new ArrayList( Arrays.asList( uniqueSet.toArray() ) );
        if (SessionHelper.getMyEuid() != null) {
            _friendsDetails.add(SessionHelper.getMyEuid());
        }
        List<String> friendEuids = CommonUtility.allValues(result, "id");
        requestForLevelDetails(friendEuids);
    }

    /**
     * Sorts rows by rank, ascending, parsing each value through String.valueOf so numeric or
     * string ranks both work; ranks 3, 1, 2 end up as 1, 2, 3, putting rank 1 at the top. A
     * missing or non-numeric rank throws NumberFormatException.
     */
    private void BackFromServer() {
        Collections.sort(_friendsInfo,new Comparator<HashMap>() {
            @Override
            public int compare(HashMap lhs, HashMap rhs) {
                int rank1 = Integer.parseInt(String.valueOf(lhs.get("rank")));
                int rank2 = Integer.parseInt(String.valueOf(rhs.get("rank")));
                return rank1-rank2;
            }
        });
        // The maximum score becomes the full bar width in fillRows, so the top scorer's bar spans
        // the template width.
        _maxScore = CommonUtility.maxValue(_friendsInfo, "score");
        _totalRows = _friendsInfo.size();
        fillRows();
    }

    /**
     * Scales the current pixel text size by the height ratio, for example 20px at ratio 1.5
     * becomes 30px; calling it twice on the same view would compound, which fillRows avoids by
     * inflating fresh rows.
     */
    protected void adjustTextSize(TextView view) {
        double hr = MyApplication.getInstance().HEIGHT_RATIO();
        float fontPixelSize = view.getTextSize();
        float newSize = (float)(fontPixelSize*hr);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    /**
     * Scales only positive width and margins by the width ratio, so MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) stay unchanged; for example width 100 at ratio 1.2 on a screen of 320 or
     * less becomes 100 × 1.2 × 0.9 = 108.
     */
    protected void adjustViewSize(View view) {
        double wr = MyApplication.getInstance().WIDTH_RATIO();
        if (MyApplication.getInstance().ADJUSTSIZE[0] <= 320) {
            wr = wr * 0.9; // make it 10% smaller on small screens
        }
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (lp.width > 0) { lp.width = (int) (lp.width * wr);}
            if (lp.leftMargin > 0) { lp.leftMargin = (int) (lp.leftMargin * wr);}
            if (lp.rightMargin > 0) { lp.rightMargin = (int) (lp.rightMargin * wr);}
            view.setLayoutParams(lp);
        } else {
            // Any params that are not LinearLayout params are cast to FrameLayout params, so a
            // view under another parent type would throw ClassCastException here.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (lp.width > 0) { lp.width = (int) (lp.width * wr);}
            if (lp.leftMargin > 0) { lp.leftMargin = (int) (lp.leftMargin * wr);}
            if (lp.rightMargin > 0) { lp.rightMargin = (int) (lp.rightMargin * wr);}
            view.setLayoutParams(lp);
        }

    }

    /**
     * Clears the table and inflates one fresh row per sorted record, finding its views by the tags
     * "1" to "6" and "66" in the leader_row layout.
     */
    private void fillRows() {
        tblView.setBackgroundColor(Color.TRANSPARENT);
        tblView.removeAllViews();
        try {
            for (int i = 0; i<_totalRows; i++){
                TableRow row = (TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.leader_row, null);
                View v = row.findViewById(R.id.viewRow);
                HashMap record = (HashMap) _friendsInfo.get(i);
                TextView lblRank = (TextView) v.findViewWithTag("1");
                adjustTextSize(lblRank);
                adjustViewSize(lblRank);
                ImageView friendImage  = (ImageView) v.findViewWithTag("2");
                TextView firstLabel = (TextView) v.findViewWithTag("3");
                adjustTextSize(firstLabel);
                adjustViewSize(firstLabel);
                TextView lblButterfly = (TextView) v.findViewWithTag("4");
                adjustTextSize(lblButterfly);
                adjustViewSize(lblButterfly);
                TextView lblScore = (TextView) v.findViewWithTag("5");
                adjustTextSize(lblScore);
                adjustViewSize(lblScore);
                View lblWidth = v.findViewWithTag("6");
                adjustViewSize(lblWidth);
                View scoreWidth = v.findViewWithTag("66");
                adjustViewSize(scoreWidth);
                int myrank = Integer.parseInt(String.valueOf(record.get("rank")));
                FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) scoreWidth.getLayoutParams();
                float width = rect.width;
                int myScore = Integer.parseInt(String.valueOf(record.get("score")));
                // Bar width is proportional to score, for example a 200px template, score 50 and
                // max 200 give 50 × 200 / 200 = 50px.
                width = (float)myScore*width/(float)_maxScore;
                rect.width = (int)width;
                scoreWidth.setLayoutParams(rect);
                int fillColor = ContextCompat.getColor(getActivity(), R.color.score_otherfill_color);
                // The user's own row is drawn in the highlight colour, matched by comparing the
                // record's euid to the session euid.
                if ((SessionHelper.getMyEuid() != null)&&(record.get("euid").equals(SessionHelper.getMyEuid()))) { //if my record change the color
                    fillColor = ContextCompat.getColor(getActivity(), R.color.score_myfill_color);
                }
                scoreWidth.setBackgroundColor(fillColor);
                lblRank.setBackgroundColor(fillColor);
                lblButterfly.setBackgroundColor(fillColor);
                String firstname = String.valueOf(record.get("firstname"));
                String lastname = String.valueOf(record.get("lastname"));
                lblButterfly.setText(String.valueOf(record.get("butterfly")));
                lblScore.setText(String.valueOf(record.get("score")));
                //deal with image
                friendImage.setImageResource(R.drawable.userdefaultprofile_0n);
                if (record.containsKey("picurl")) {
                    if (!record.get("picurl").equals("")) {

                        String keyforPicture = "picurl";
                        String escapeUrl = (String) record.get(keyforPicture);
                        // A cached bitmap is used directly, so an avatar is downloaded at most
                        // once while it stays in the cache.
                        if (CacheManager.getInstance().containsKey(escapeUrl)) {
                            friendImage.setImageBitmap(CacheManager.getInstance().getBitmap(escapeUrl));
                        } else {
                            setFriendImage(escapeUrl, friendImage);
                        }
                    }
                } else {
                    friendImage.setImageResource(R.drawable.userdefaultprofile_0n);
                }
                String fullName= String.format("%s %s", firstname,lastname);
                firstLabel.setText(fullName);
                lblRank.setText(String.valueOf(myrank));
                firstLabel.setTypeface(FontManager.getFont());
                lblButterfly.setTypeface(FontManager.getFont());
                lblScore.setTypeface(FontManager.getFont());
                lblRank.setTypeface(FontManager.getFont());

                double hr = MyApplication.getInstance().HEIGHT_RATIO();
                // Row height is 56 scaled by the height ratio, for example 1.5 gives 84px.
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(hr*56));
                row.setLayoutParams(layoutParams);
                tblView.addView(row);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads an avatar with Volley and shows it in the given row image, caching the bitmap
     * under its URL.
     */
    private void setFriendImage(final String url, final ImageView mImageView) {

        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap b) {
                        mImageView.setImageBitmap(b);
                        CacheManager.getInstance().put(url, b);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the default avatar is cached under the URL, so later fills of
                        // the table use it from the cache and do not retry the download.
                        Resources res = MyApplication.getInstance().getAppContext().getResources();
                        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.userdefaultprofile_0n);
                        CacheManager.getInstance().put(url, bitmap);

                    }
                });
        // Tagged with TAG so onDestroyView cancels downloads that are still pending.
        request.setTag(TAG);
        MyRequestQueue.getInstance().addToRequestQueue(request);
    }
}
