/*
 * Shows a leaderboard screen with two tabs, a global board and a friends board, each a child
 * fragment in one container that is switched by hide and show transactions. The global board is
 * added when the view is created. The friends board is created the first time its tab is chosen,
 * and lastTag records which tab is showing so a tap on the current tab does nothing. On start, a
 * missing Facebook access token opens a connect prompt and registers a receiver whose logged-in
 * broadcast switches to the friends tab. Closing sets two flags that stop every later tab switch,
 * unregisters the receiver and pops the activity's back stack.
 */
package com.quaviren.numbercrunchpaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.utility.CommonUtility;

import java.util.HashMap;
import java.util.Locale;

public class TabLeaderFragment extends BaseFragment implements OnClickListener
{
	private ImageButton btnLeader;
	private ImageButton btnFriend;
	private ImageView imgMascot;
	
	private Button btn_close;
	private FrameLayout layout;
	/**
	 * Set once closing begins; together with closingStarted it makes onClick and both flip methods
	 * return early.
	 */
	public boolean cancelledPressed = false;
	private boolean closingStarted = false;
	private String lastTag;
	private TextView lblHeader;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) 
	{
				
		layout = (FrameLayout)inflater.inflate(R.layout.fragment_tab_leader, container, false);
		 btnLeader = (ImageButton)layout.findViewById(R.id.btnLBLeader);
		 btnFriend = (ImageButton)layout.findViewById(R.id.btnLBFriend);
		 imgMascot = (ImageView)layout.findViewById(R.id.imgLBMascot);
		 btnFriend.setOnClickListener(this);
		 btnLeader.setOnClickListener(this);

		 int mascotImageId = CommonUtility.getAnimalLeaderImage();
		 imgMascot.setImageResource(mascotImageId);
			
		 btn_close = (Button)layout.findViewById(R.id.btnClose);
		 lblHeader = (TextView)layout.findViewById(R.id.lbl_header);
		 
		 btn_close.setOnClickListener(this);
		 FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
		 Fragment fg = new LeaderBoardFragment();
		 // The global board goes on the child back stack under the name "leader", and lastTag
		 // starts there, so a tap on the leader button is ignored until the friends tab has been
		 // shown.
		 ft.add(R.id.container, new LeaderBoardFragment(), "leader");
		 ft.addToBackStack("leader").commit();
		 lastTag = "leader"; 
	
		 lblHeader.setText(getActivity().getString(R.string.leaderboard));
		 map.put("leader", fg);
		 btnLeader.setImageResource(R.drawable.leaderboard_icon_01);
		 btnFriend.setImageResource(R.drawable.leaderboard_fbicon_02);
		 // isRTL decides by the script of the locale's display name, so for right-to-left locales
		 // the mascot is aligned with FIT_START.
		 if (isRTL())
		 {
			 imgMascot.setScaleType(ImageView.ScaleType.FIT_START);
		 }
		this.setFonts(layout);
		View view = layout.findViewById(R.id.viewTab);
		adjustMyView(view);
		 
		return layout;
	}
	public static boolean isRTL() 
	{
	    return isRTL(Locale.getDefault());
	}

	public static boolean isRTL(Locale locale)
	{
	    // Only the first character of the display name is tested; a name that begins with a Hebrew
	    // or Arabic letter counts as right-to-left.
	    final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
	    return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
	            directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}
	protected void adjustTextSize(final Button view)
	{
		final double hr = MyApplication.getInstance().HEIGHT_RATIO();
		  // getTextSize reports pixels, so the new size is set in COMPLEX_UNIT_PX to avoid scaling
		  // for density a second time; for example, 30 px with a ratio of 0.8 becomes 24 px.
		  float fontPixelSize = view.getTextSize();
	        float newSize = (float) (fontPixelSize * hr);
	        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
	}
	protected void adjustMyView(final View view)
	{
		final double hr = MyApplication.getInstance().HEIGHT_RATIO();
		if (view.getLayoutParams() instanceof LinearLayout.LayoutParams)
         {
         LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
         // Only fixed heights are scaled, because MATCH_PARENT and WRAP_CONTENT are negative
         // constants and pass through unchanged; a height of 100 px with a ratio of 1.5 becomes
         // 150 px.
         if (lp.height > 0 )
         {
	         lp.height = (int) (lp.height * hr);
         }
         view.setLayoutParams(lp);
         }
       else
       {
          // Any layout parameters that are not LinearLayout ones are cast to FrameLayout
          // parameters here.
          android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams)view.getLayoutParams();
          if (lp.height > 0 )
          {
          lp.height = (int) (lp.height * hr);
          }
          view.setLayoutParams(lp);
       }
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		
	}
	public void flipToLeaderFragment(boolean notLogged)
	{
		// The non-short-circuit | still tests both flags, and either one blocks the switch once
		// closing has begun.
		if (cancelledPressed | closingStarted) return;
		
		if (lastTag.equals("leader")) return;
		// When the caller reports that the user is not logged in, the friends board and its
		// back-stack entry are popped inclusively from the child fragment manager.
		if (notLogged)
		{
			getChildFragmentManager().popBackStack("friend", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		btnLeader.setImageResource(R.drawable.leaderboard_icon_01);
		btnFriend.setImageResource(R.drawable.leaderboard_fbicon_02);
		 lblHeader.setText(getString(R.string.leaderboard));

		FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
		Fragment fg = this.getChildFragmentManager().findFragmentByTag("leader");  
		Fragment oldfg = this.getChildFragmentManager().findFragmentByTag("friend");  
		// Both boards stay attached, and switching only hides one and shows the other, so each
		// keeps its own view state.
		ft.hide(oldfg);
	    ft.show(fg);
		lastTag = "leader";
		ft.commit();
		
		
    }
	private void flipToFriendFragment()
	{
		if (cancelledPressed | closingStarted) return;
		
		if (lastTag.equals("friend")) return;
		
		btnLeader.setImageResource(R.drawable.leaderboard_icon_02);
		btnFriend.setImageResource(R.drawable.leaderboard_fbicon_01);
		lblHeader.setText(getString(R.string.friend_leaderboard));

		FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
		Fragment oldfg = this.getChildFragmentManager().findFragmentByTag("leader");  		
		Fragment fg = this.getChildFragmentManager().findFragmentByTag("friend");  

		ft.hide(oldfg);
		// The friends board is built only the first time and gets its own back-stack entry named
		// "friend", which the logged-out path in flipToLeaderFragment pops.
		if (fg == null)
		{
			fg = new FriendLeaderFragment();
			ft.add(R.id.container, fg, "friend");
			ft.addToBackStack("friend");			
		}
		else
		{
			ft.show(fg);
		}
		lastTag = "friend";
		
		ft.commit();
    }
	
	@Override
	public void onClick(View v)
	{
		Constants.PLAY_SOUND_CLICK();
		// The click sound plays even after closing has begun; only the actions that follow are
		// blocked.
		if (cancelledPressed | closingStarted) return;
		
		switch (v.getId())
		{
			case R.id.btnClose:
				// Close returns at once because doClose sets the flags that the flip methods
				// check.
				doClose(v);
				return;
			case R.id.btnLBLeader:
				flipToLeaderFragment(false);
				break;
			case R.id.btnLBFriend:
				flipToFriendFragment();
				break;

			default:
				break;
		}
		
	}
	@Override
	public void onStart() 
	{
		super.onStart();
		// Without a current Facebook access token, the user is asked to connect before the friends
		// board can show scores.
		if (AccessToken.getCurrentAccessToken() == null)
		{
			doConnect(getActivity().getString(R.string.show_fbscore));
		}
	}

	private void doConnect(String message)
	{
		// windowPopped keeps a second start from opening another prompt while it stays set.
		if (!windowPopped)
		{

			windowPopped = true;
			 
			Bundle bundle = new Bundle();
			bundle.putBoolean("startConnecting", false);
			bundle.putBoolean("askFriend", true);
			bundle.putString("message", message);
			new FacebookConnectFragment();
		   MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
		   // The receiver is unregistered and then registered again for the logged-in action,
		   // whose broadcast leads to showFacebookLeader.
		   MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.loggedId");

			ActivityHelper.loadFacebookFragment((AppCompatActivity) getActivity(), bundle);

		}
	}
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (intent.getAction().equals("com.quaviren.numbercrunch.loggedId"))
	    		{
	    		
	    		showFacebookLeader();    
	    		
	    		
	    		}
	    }
	};
private void showFacebookLeader()
{
	flipToFriendFragment();
}
	
	private HashMap<String, Fragment> map = new HashMap<String, Fragment>();
	
	@Override
	public void doClose(View v)
	{
		if (closingStarted) return;
		
		// The flag is set before anything else so that a second close tap returns straight away.
		closingStarted = true;
		try
			{
			cancelledPressed = true;
			MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
			mMessageReceiver = null;
			((BaseActivity)getActivity()).setWindowPopped(false);
			
			// Popping the activity's back stack removes this screen. An IllegalStateException,
			// which FragmentManager throws if this runs after state is saved, is swallowed, and
			// both flags stay set.
			getActivity().getSupportFragmentManager().popBackStack();			
			}
		catch(IllegalStateException ex)
		{
			// ignored
		}		
	}
	@Override
	public void onDetach() 
	{
		
		super.onDetach();
	}

	@Override
	public void onDestroyView() 
	{
	    // Drawables are unbound from the inflated layout before the base class tears the view
	    // down.
	    CleanupHelper.unbindDrawables(layout);
		System.gc();

	    super.onDestroyView();
	}
}
