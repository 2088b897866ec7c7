/*
 * Shows a global leader table. On view creation it starts a loading animation and posts a
 * globalleaders request through ServerRequestHelper, tagged with TAG. A successful reply, a list
 * of maps, is copied into _friendsInfo, sorted by rank and turned into one TableRow per record.
 * Each row has a score bar sized relative to the highest score, and the signed-in user's row gets
 * a highlight colour. Profile pictures come from CacheManager or are fetched with Volley and
 * cached; the iamclosed flag and the tag cancel in onDestroyView keep late global-leader replies
 * away from a destroyed view.
 */
package com.quaviren.numbercrunchpaid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.quaviren.MyApplication;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.MyRequestQueue;
import com.quaviren.helpers.ServerRequestHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.CacheManager;
import com.quaviren.managers.FontManager;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class LeaderBoardFragment extends  BaseFragment implements View.OnClickListener {
	private AnimationDrawable frameAnimation;
	private ImageView waitImage;
	/**
	 * Used both as the tag on server and picture requests and as the value passed to
	 * cancelMyRequest in onDestroyView.
	 */
	private String TAG ="LeaderBoardFragment";
	private View layout;
	private RequestQueue mQueue;
	private TableLayout tblView;
	/**
	 * Deduplicated friend records built by fillLeadersData; cleared in onDestroyView.
	 */
	private List _friendsDetails;
	/**
	 * Server records as maps read by key (rank, score, euid, firstname, lastname, butterfly and an
	 * optional picurl); sorted by rank before any rows are built.
	 */
	private List _friendsInfo;
	/**
	 * Denominator for every score bar, taken from _friendsInfo in BackFromServer.
	 */
	private int _maxScore;
	private int _totalRows;
	private TextView lblHeader;
	private String type;
	/**
	 * True between onDestroyView and the next onCreateView; the global-leaders callbacks check it
	 * before touching any view.
	 */
	private boolean iamclosed = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The view is built only once per instance. When it is reused, it is detached from
		// container before being returned again, and the leaders are requested again, because
		// onDestroyView cancelled the request and dropped frameAnimation.
		iamclosed = false;
		if (layout == null)
		{
			layout = inflater.inflate(R.layout.fragment_leader_board, container, false);
		    ViewGroup.LayoutParams contentViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			
			waitImage = (ImageView) layout.findViewById(R.id.imgLBWait);
			// loading_anim must be an animation-list drawable, because the background is cast to
			// AnimationDrawable below.
			waitImage.setBackgroundResource(R.drawable.loading_anim);
			waitImage.setAdjustViewBounds(true);
			waitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			frameAnimation = (AnimationDrawable) waitImage.getBackground();
	        // Start the loading animation.
	        frameAnimation.start();
	    	
	    	tblView = (TableLayout) layout.findViewById(R.id.viewTable);
	    		
			FrameLayout.LayoutParams frameViewLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tblView.setLayoutParams(frameViewLayout);
		    
			// Replaces the table's params with MATCH_PARENT params of the matching class, right
			// after they were set to FrameLayout params.
			adjustTableSize();
			
	    	
			
			mQueue = Volley.newRequestQueue(getActivity());
			requestGlobalLeaders();
			layout.setLayoutParams(contentViewLayout);
		}
		else
		{
        	container.removeView(layout);
			frameAnimation = (AnimationDrawable) waitImage.getBackground();
			frameAnimation.start();
			requestGlobalLeaders();
		}
		setFonts(layout);
		return layout;
	}
	
	/**
	 * Picks LinearLayout or FrameLayout params by the class of the current params; either way the
	 * table fills its parent in both dimensions.
	 */
	protected void adjustTableSize()
	{
		if(tblView.getLayoutParams() instanceof LinearLayout.LayoutParams)
		{
			LinearLayout.LayoutParams frameViewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tblView.setLayoutParams(frameViewLayout);
		}
		else
		{
			FrameLayout.LayoutParams frameViewLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tblView.setLayoutParams(frameViewLayout);
		}
	}
	
	@Override
	public void onDestroyView() {
		
		// Set before cancelling, so a reply already being delivered sees the flag and leaves the
		// views alone.
		iamclosed = true;
		MyRequestQueue.getInstance().cancelMyRequest(TAG);
        
        if (frameAnimation != null)
		{
    		frameAnimation.stop();
    		frameAnimation =null;
		}
       
        if (_friendsDetails != null )
        {
        	_friendsDetails.clear();
        	_friendsDetails = null;
        }
        
        if (_friendsInfo != null )
        {
        	_friendsInfo.clear();
        	_friendsInfo = null;
        }

        
		// Runs after the lists are dropped and before super.onDestroyView; the layout itself stays
		// in its field and is reused by the next onCreateView.
		CleanupHelper.unbindDrawables(layout);
		System.gc();
		
		super.onDestroyView();
	}
	
	private Bundle saveState(){
		Bundle state = new Bundle();
		return state;
	}
	
	private void requestGlobalLeaders() 
	{
		try
		{
	
			HashMap<String, String> parmDict =new HashMap<String, String>();
			parmDict.put("myaction", "globalleaders");
			// Member id and euid are sent only when the session has an euid; without one, the
			// request carries only the action.
			if (SessionHelper.getMyEuid() != null )
			{
				parmDict.put("memberid", SessionHelper.getMyId());
				parmDict.put("euid", SessionHelper.getMyEuid());
			}
			try {

				ServerRequestHelper.postDataWithServices( parmDict, null, false,  TAG, new ServerRequestHelper.VCompletionHandler() {
										@Override
										public void success(Object json) {
											try
											{
												// On success it stops the spinner, hides any earlier
												// error, keeps a copy of the reply and rebuilds the
												// table. Any exception is swallowed, including a
												// reply that is not a List.
												if (!iamclosed)
												{	
													frameAnimation.stop();
													waitImage.setVisibility(View.INVISIBLE);
													TextView textView = (TextView) layout.findViewById(R.id.errorMesage);
													if (textView != null)
													{
														textView.setVisibility(View.GONE);
													}
													List result = (List)json;
													_friendsInfo = new ArrayList(result);
													BackFromServer();
												}
											}
											catch (Exception exception)
											{
											}
											
										}
										@Override
										public void error(Error error) {
											try
											{
												// On failure it shows the error label and stops the
												// spinner; the table keeps whatever rows it already
												// had.
												if (!iamclosed)
												{
													TextView textView = (TextView) layout.findViewById(R.id.errorMesage);
													textView.setVisibility(View.VISIBLE);
													frameAnimation.stop();
													waitImage.setVisibility(View.INVISIBLE);
												}
											}
											catch (Exception exception)
											{
												
											}
										}
									});
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		catch (Exception exception)
		{
			throw exception;
		}
	}

	/**
	 * Requests friendLevelStatus for the given ids plus the user's own euid, joined with commas,
	 * so ids a and b with euid c are sent as a,b,c. The add changes the caller's list.
	 */
	private void requestForLevelDetails(List friendids) 
	{
		try
		{
	
			HashMap<String, String> parmDict =new HashMap<String, String>();
			parmDict.put("myaction", "friendLevelStatus");
			if (SessionHelper.getMyEuid() != null )
			{
				parmDict.put("memberid", SessionHelper.getMyId());
				parmDict.put("euid", SessionHelper.getMyEuid());
			}
			friendids.add(SessionHelper.getMyEuid());
			
			
			String friendList = TextUtils.join(",", friendids);
			parmDict.put("friends", friendList);
			

			try {
				// The reply replaces _friendsInfo and rebuilds the rows; an error reply leaves the
				// table unchanged.
				ServerRequestHelper.postDataWithServices( parmDict, null, false,  TAG, new ServerRequestHelper.VCompletionHandler() {
										@Override
										public void success(Object json) {
											List result = (List)json;
											_friendsInfo = new ArrayList(result);
											BackFromServer();
										}
										@Override
										public void error(Error error) {
											
										}
									});

			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		catch (Exception exception)
		{
			throw exception;
		}
	}

	

	/**
	 * The HashSet removes equal records, so _friendsDetails has no duplicates but loses the list's
	 * order; the ids sent on are taken from the original friends list.
	 */
	private void fillLeadersData(List friends) {
		
		HashSet uniqueSet = new HashSet(friends);
		_friendsDetails = new ArrayList(Arrays.asList(uniqueSet.toArray()));
		
		List friendids = CommonUtility.allValues(friends, "id");
		requestForLevelDetails(friendids);
		 
	}
	

	/**
	 * Sorts ascending by rank, read through String.valueOf so both numeric and string values
	 * parse; ranks 3, 1, 2 come out as 1, 2, 3. A rank that does not parse throws
	 * NumberFormatException out of the sort.
	 */
	private void BackFromServer(){
		Collections.sort(_friendsInfo, new Comparator<HashMap>() {

		    @Override
		    public int compare(HashMap map1, HashMap map2)
		    {

				int rank1 = Integer.parseInt(String.valueOf(map1.get("rank")));
				int rank2 = Integer.parseInt(String.valueOf(map2.get("rank")));
		    	
		        return rank1-rank2;
		    }
		});
		
		_maxScore = CommonUtility.maxValue(_friendsInfo, "score");
		_totalRows = _friendsInfo.size();
		
		fillRows();
	}
	
	/**
	 * Multiplies the current pixel size by HEIGHT_RATIO and sets the result in pixels, so 16px at
	 * 1.25 becomes 20px. Repeated calls compound, which is why fillRows uses it only on freshly
	 * inflated views.
	 */
	protected void adjustTextSize(TextView view)
	{
		double hr = MyApplication.getInstance().HEIGHT_RATIO();
		float fontPixelSize = view.getTextSize();
		float newSize = (float)(fontPixelSize * hr);

		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		
	}

	/**
	 * Scales a positive width and positive margins by WIDTH_RATIO, cut by a tenth when
	 * ADJUSTSIZE[0] is 320 or less; negative values such as MATCH_PARENT and WRAP_CONTENT stay as
	 * they are. For example, width 100 at ratio 1.2 with a 320 entry gives 1.08 and a width of
	 * 108.
	 */
	protected void adjustViewSize(View view)
	{
		double wr = MyApplication.getInstance().WIDTH_RATIO();
		if (MyApplication.getInstance().ADJUSTSIZE[0] <= 320 )
		wr = wr * 0.9;
		
		if(view.getLayoutParams() instanceof LinearLayout.LayoutParams)
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			if(lp.width > 0)
				lp.width = (int)(lp.width * wr);
			if(lp.leftMargin > 0)
				lp.leftMargin = (int)(lp.leftMargin * wr);
			if(lp.rightMargin > 0)
				lp.rightMargin = (int)(lp.rightMargin * wr);
			view.setLayoutParams(lp);
		}
		else
		{
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
			if(lp.width > 0)
				lp.width = (int)(lp.width * wr);
			if(lp.leftMargin > 0)
				lp.leftMargin = (int)(lp.leftMargin * wr);
			if(lp.rightMargin > 0)
				lp.rightMargin = (int)(lp.rightMargin * wr);
			view.setLayoutParams(lp);
		}
	}
	
	
	private void fillRows()  {
		
		tblView.setBackgroundColor(Color.TRANSPARENT);
		// Old rows are cleared first, so a second reply replaces the table instead of adding to
		// it.
		tblView.removeAllViews();
		// Any exception ends the loop early and is only printed; rows added before it remain.
		try
		{
			for (int i = 0; i < _totalRows; i++)
			{
				
				// Inflated without a parent, so the row's layout params are set in code at the end
				// of the loop.
				TableRow  row = (TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.leader_row, null);
				
				View v = row.findViewById(R.id.viewRow);
			
				HashMap record = (HashMap)_friendsInfo.get(i);
				
				// Cells are found by tag: 1 is the rank, 2 the picture, 3 the name, 4 butterfly
				// and 5 the score; 6 and 66 are only resized, and 66 is the bar whose width is set
				// below.
				TextView lblRank = (TextView) v.findViewWithTag("1");
				adjustTextSize(lblRank);
				ImageView friendImage = (ImageView) v.findViewWithTag("2");
				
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
				// The bar's params must be FrameLayout params; its width from the layout, already
				// scaled by adjustViewSize, stands for the top score.
				FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams)scoreWidth.getLayoutParams();
				
				// With a full width of 200, a score of 30 and a top score of 120, the bar is
				// 30*200/120 = 50. The product is computed in float, and if the score and
				// _maxScore are both 0, NaN results and the int cast gives 0.
				float width = rect.width;
				int myScore = Integer.parseInt(String.valueOf(record.get("score")));				
				// scale the score bar relative to the highest score
				width = myScore * width/_maxScore;
				rect.width = (int)width;
				
				scoreWidth.setLayoutParams(rect);
				
				
				int fillColor = ResourcesCompat.getColor(getResources(), R.color.score_otherfill_color, null);
				
				// A record without euid while signed in throws here, and the loop's catch then
				// stops the remaining rows.
				if ((SessionHelper.getMyEuid() != null) && record.get("euid").equals(SessionHelper.getMyEuid()))
				{
					fillColor =ResourcesCompat.getColor(getResources(), R.color.score_myfill_color, null);
				}
				
				scoreWidth.setBackgroundColor(fillColor);
				lblRank.setBackgroundColor(fillColor);
				lblButterfly.setBackgroundColor(fillColor);
	
	
	
	
				String firstname = String.valueOf(record.get("firstname"));
				String lastname = String.valueOf(record.get("lastname"));
				
				
				lblButterfly.setText(String.valueOf(record.get("butterfly")));
			
				
				lblScore.setText(String.valueOf(record.get("score")));
	
					
				
				Bitmap bitmap = null;
				// The placeholder is set first so it shows while an uncached picture loads; an
				// empty picurl keeps it.
				friendImage.setImageResource(R.drawable.userdefaultprofile_0n);
				if (record.containsKey("picurl"))
				{
			
					if (!record.get("picurl").equals(""))
					{
						String keyforPicture = "picurl";
				       
						String escapeUrl = (String)record.get(keyforPicture);
				        
						if (CacheManager.getInstance().containsKey(escapeUrl)){
							bitmap = CacheManager.getInstance().getBitmap(escapeUrl);
							friendImage.setImageBitmap(bitmap);
						}
						else {
							setFriendImage(escapeUrl,  friendImage);
						}
			        }
				}
				else {
					friendImage.setImageResource(R.drawable.userdefaultprofile_0n);
				}

				String fullName = String.format("%s %s", firstname, lastname);   
			
				
		        firstLabel.setText(fullName);
				lblRank.setText(String.valueOf(myrank));
		  
		        firstLabel.setTypeface(FontManager.getFont());
		        lblButterfly.setTypeface(FontManager.getFont());
		        lblScore.setTypeface(FontManager.getFont());
		        lblRank.setTypeface(FontManager.getFont());
		        
		        double hr = MyApplication.getInstance().HEIGHT_RATIO();
		        // The cast binds to hr alone, so a ratio of 1.5 becomes 1 before it multiplies the
		        // measured height.
		        row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) hr * row.getMeasuredHeight()));

		        tblView.addView(row);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Loads the picture with Volley; 0, 0 as the maximum size means the bitmap is not downscaled.
	 * On success it is shown and cached under its URL, so the next fillRows finds it in
	 * CacheManager.
	 */
	private void setFriendImage(final String url,  final ImageView mImageView){   
		ImageRequest request = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap b) {
						mImageView.setImageBitmap(b);
						CacheManager.getInstance().put(url, b);
					}
				}, 0, 0, ImageView.ScaleType.CENTER, null,
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// cache the default picture so the failed url is not requested again
						Bitmap b = BitmapFactory.decodeResource(MyApplication.getInstance().getAppContext().getResources(),R.drawable.userdefaultprofile_0n);
						CacheManager.getInstance().put(url,  b);
					}
				});
		// Tagged like the server requests, with the same value that onDestroyView passes to
		// cancelMyRequest.
		request.setTag(TAG);
		MyRequestQueue.getInstance().addToRequestQueue(request);
	}

	

}
