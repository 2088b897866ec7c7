/*
 * Shows a swipeable tutorial whose pages come from the parallel arrays resid and textid, with Next
 * and Close buttons beneath a ViewPager. The inner adapter builds each page on demand: image pages
 * come from how_item, and the page marked 9999 comes from how_to_last, which carries a finish
 * button. Next advances until the last index and then behaves like finish, and both finish and
 * Close pop this fragment off the back stack. When the comicStrip preference is still false,
 * finish sets it (Close sets it only inside LoginActivity), and inside LoginActivity both post
 * moveToNextView.
 */
package com.quaviren.numbercrunchpaid;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.AnalyticsEventLogger;

public class HowToFragment extends BaseFragment implements View.OnClickListener {

    private Button btnClose;
    private Button btnNext;
    

	/**
	 * Number of pages, copied from resid.length in onCreateView; doNext treats index
	 * kNumberOfPages - 1 as the last page.
	 */
	private int kNumberOfPages;
	CustomPagerAdapter mCustomPagerAdapter;
    
    ViewPager mViewPager;
	private View layout;
	public boolean cancelledPressed = false;
	/**
	 * Set by the first doPractice call and never reset, so finishing runs at most once per
	 * fragment instance.
	 */
	public boolean closingStarted = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_how_to, container, false);
     
       	ViewGroup.LayoutParams contentViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnNext = (Button) layout.findViewById(R.id.btnNext);
        
        btnClose.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        
        kNumberOfPages = resid.length;
       
        mViewPager = (ViewPager) layout.findViewById(R.id.pager);
	
        mCustomPagerAdapter  = new CustomPagerAdapter(getActivity());
        // The adapter reads resid and textid from this fragment, and each position indexes both
        // arrays, so they must have the same length.
        mViewPager.setAdapter(mCustomPagerAdapter);
        
        setFonts(layout);
        layout.setLayoutParams(contentViewLayout);

        return layout;
    }
    
	/**
	 * Empty override: nothing is written into outState, and super is not called.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}
    
    
    @Override
	public void onClick(View v) {
		Constants.PLAY_SOUND_CLICK();
		// The click sound plays for every click before routing by view id; other ids do nothing.
		switch(v.getId())
		{
			case R.id.btnClose:
				doClose(v);
				break;
			case R.id.btnNext:
				doNext(v);
				break;
		}

	}
    
    /**
     * Closes the tutorial and, the first time inside LoginActivity, also marks it as seen and
     * moves that activity to its next view.
     */
    @Override
    public void doClose(View v)
	{
    	// An IllegalStateException from the fragment transaction or the activity calls is
    	// swallowed, and the fragment then stays where it is.
    	try
    	{
	   	     // The 1 ms post lets moveToNextView run after this click handler has returned and the
	   	     // back-stack pop below has been issued.
	   	     if(MyApplication.getInstance().checkPreference("com.quaviren.numbercrunch.comicStrip", false) == false)
		     {
	   	    	 if(getActivity() instanceof LoginActivity)
			         MyApplication.getInstance().savePreferenceBoolean("com.quaviren.numbercrunch.comicStrip", true);
		    	 if (getActivity() instanceof LoginActivity)
		    	 {
		    		 final LoginActivity actvity = (LoginActivity)getActivity();
		    		 
		    		 actvity.setWindowPopped(false);
	    	         Handler handler = new Handler();	
	    			 handler.postDelayed(new Runnable() {
	    			   public void run() {
			    			 actvity.moveToNextView();
	    			   }
	    			 }, 1);
		    	 }
		     }
	
	    	// The page views and the adapter are detached before popping, so the pager no longer
	    	// holds this adapter's pages when the fragment leaves.
	    	mViewPager.removeAllViewsInLayout();
	    	mViewPager.removeAllViews();
	    	mViewPager.setAdapter(null);
	    	mViewPager.invalidate();
	    	mViewPager.requestLayout();
	    	
	       	((BaseActivity)getActivity()).setWindowPopped(false);
			getActivity().getSupportFragmentManager().popBackStack();
    	}
    	catch(java.lang.IllegalStateException e)
    	{
    	}
	}
    
    public void doPractice(View v)
	{
    	// Guards against a double tap on Next or Finish running the close sequence twice.
    	if(closingStarted == false)
    	{
	    	this.closingStarted = true;
	    	if(MyApplication.getInstance().checkPreference("com.quaviren.numbercrunch.comicStrip", false) == false)
		     {
		    	 MyApplication.getInstance().savePreferenceBoolean("com.quaviren.numbercrunch.comicStrip", true);
		    	 
		    	 // Logged only on the first completion, because the preference checked above is
		    	 // set just before this line.
		    	 AnalyticsEventLogger.getInstance().logAnalyticsEvent("TUTORIAL_COMPLETED", null);
		    	 if(getActivity() instanceof LoginActivity){
		    		 final LoginActivity actvity = (LoginActivity)getActivity();
		    		 actvity.setWindowPopped(false);
	    	         Handler handler = new Handler();	
	    			 handler.postDelayed(new Runnable() {
	    			   public void run() {
			    			 actvity.moveToNextView();
	    			   }
	    			 }, 0);
		    	 }
		    	
		     }
	
	    	
	    	try
	    	{
	    		((BaseActivity)getActivity()).setWindowPopped(false);
				getActivity().getSupportFragmentManager().popBackStack();
	    	}
	    	catch(java.lang.IllegalStateException e)
	    	{
	    	}
    	}
	}
    
    /**
     * Inside LoginActivity the activity is handed this fragment to show a demo; anywhere else the
     * fragment is simply popped.
     */
    public void doPracticeDemo(View v)
	{
		((BaseActivity)getActivity()).setWindowPopped(false);
		if(getActivity() instanceof LoginActivity)
		{
			final LoginActivity actvity = (LoginActivity)getActivity();
			actvity.displayDemo(this);
		}
		else
			getActivity().getSupportFragmentManager().popBackStack();
	}
    
    // 9999 marks the final page, which shows the finish button instead of an image
    int[] resid = {R.drawable.survivalguide_01, R.drawable.survivalguide_03,9999};
    
    /**
     * Heading text for each position, matched index by index with resid, including the final page.
     */
    int[] textid = {R.string.how2, R.string.how3, R.string.how4};
   
    /**
     * Builds one page per entry of resid and also acts as the click listener for the finish button
     * on the last page.
     */
    class CustomPagerAdapter extends PagerAdapter implements View.OnClickListener {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return resid.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's root must be a LinearLayout, because instantiateItem returns the
            // inflated root as the key and both this cast and the one in destroyItem depend on it.
            return view == ((LinearLayout) object);
        }
        
        /**
         * Makes the view wrap its width, fill its parent's height and sit at the top; params that
         * are not LinearLayout params are cast to FrameLayout params.
         */
        protected void adjustViewSize(View view)
    	{
    		MyApplication.getInstance().WIDTH_RATIO();
    		
			if(view.getLayoutParams() instanceof LinearLayout.LayoutParams)
			{
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
				lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
					
				lp.gravity = Gravity.TOP;
					
				view.setLayoutParams(lp);
			}
			else
			{
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
				lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
				
				lp.gravity = Gravity.TOP;
				view.setLayoutParams(lp);
			}
    	}

        

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// The drawable id doubles as the page kind: 9999 selects the finish page, and any
        	// other value is shown as an image.
        	final int itemid = resid[position];
        	View itemView;
        	MyApplication.getInstance().getSizeName();
        	if (itemid != 9999)
        	{
	            itemView = mLayoutInflater.inflate(R.layout.how_item, container, false);
	
	            ImageView gameImageView = (ImageView) itemView.findViewById(R.id.imageView);
	            gameImageView.setImageResource(itemid);
	            
	            TextView lblHead = (TextView) itemView.findViewById(R.id.lblhow);
	            String strHead = getString(textid[position]);
	            lblHead.setText(strHead);
	             
	            // Scales the font by the height ratio. For example, 20px at a ratio of 1.5 becomes
	            // 30px. The unit is pixels, so no density scaling is applied on top. The size is
	            // read from a freshly inflated view, so scaling never compounds.
	            double hr = MyApplication.getInstance().HEIGHT_RATIO();
	            float fontPixelSize = lblHead.getTextSize();
	            float newSize = (float)(fontPixelSize * hr);
	
	            lblHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        	}
        	else
        	{
        		// The finish page scales its heading the same way as the image branch; its button
        		// is wired to this adapter, whose onClick calls doPractice.
        		itemView = mLayoutInflater.inflate(R.layout.how_to_last, container, false);
	            Button btnFinish = (Button) itemView.findViewById(R.id.btnFinish);
	            btnFinish.setOnClickListener(this);
	            
	            TextView lblHead = (TextView) itemView.findViewById(R.id.lblhow);
	            String strHead = getString(textid[position]);
	            lblHead.setText(strHead);
	             
	            double hr = MyApplication.getInstance().HEIGHT_RATIO();
	            float fontPixelSize = lblHead.getTextSize();
	            float newSize = (float)(fontPixelSize * hr);
	
	            lblHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        	}
        	
        	setFonts(itemView);
            // Adding the view to the container and returning it is the PagerAdapter contract; the
            // returned view is what isViewFromObject compares against.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

		@Override
		public void onClick(View v) {
			Constants.PLAY_SOUND_CLICK();
    		doPractice(v);
			
		}
    }
    
    public void doNext(View v){
    	// With three pages, on index 2 the test 2 >= 2 holds and Next finishes the tutorial; on
    	// index 0 or 1 it moves one page on.
    	if(mViewPager.getCurrentItem() >=kNumberOfPages - 1)
			doPractice(v);
		else
			MoveNext(v);
    }
    
    public void MoveNext(View view) {
   	    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
   }

   /**
    * ViewPager clamps the index, so on the first page this stays on page 0.
    */
   public void MovePrevious(View view) {
       mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
   }
   
   @Override
	public void onDestroyView() {

		
		// Releases the drawables of the inflated tree before super.onDestroyView tears the view
		// down.
		CleanupHelper.unbindDrawables(layout);
		System.gc();

		super.onDestroyView();
	}
}
