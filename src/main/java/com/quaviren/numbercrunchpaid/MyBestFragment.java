/*
 * Shows the player's best-score records one per page in a ViewPager, with a Next button that walks
 * through the pages and a Close button that removes the screen. onCreateView loads the records
 * from DBHelper once, keeps their count for page navigation, and only then attaches the inner
 * adapter, which reads the same list to build each page. Closing clears the host activity's
 * popped-window flag before popping the back stack, and onDestroyView unbinds the inflated tree's
 * drawables.
 */
package com.quaviren.numbercrunchpaid;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviren.constants.Constants;
import com.quaviren.entities.BestStat;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.utility.CommonUtility;

import java.util.List;
import java.util.Locale;

public class MyBestFragment extends BaseFragment implements View.OnClickListener {

    private View layout;
    private Button btnClose;
    private Button btnNext;
    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    /**
     * Shared by the fragment and CustomPagerAdapter, and reloaded on each onCreateView; the
     * adapter reads it for both its count and each page's data.
     */
    List<BestStat> _bestStats;
    /**
     * Fixed when the view is created, so it matches the adapter's count only while _bestStats
     * stays the same length.
     */
    private int kNumberOfPages;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_my_best, container, false);

        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // get data
        _bestStats = DBHelper.getMyBest();

        btnNext = (Button) layout.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        // Read after the list is loaded and before the adapter is attached, because getCount
        // dereferences _bestStats directly.
        kNumberOfPages = _bestStats.size();
        mViewPager = (ViewPager) layout.findViewById(R.id.pager);
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
        mViewPager.setAdapter(mCustomPagerAdapter);

        setFonts(layout);

        return layout;
    }

    /**
     * Does not call super, so this fragment writes nothing into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Avoid onSaveInstanceState
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        Constants.PLAY_SOUND_CLICK();

        switch (v.getId()) {
            case R.id.btnClose:
                doClose(v);
                break;
            case R.id.btnNext:
                doNext(v);
                break;
            default:
                break;

        }
    }

    public void doNext(View v) {

        // With 3 records the pages are 0 to 2: from page 0 or 1 it moves forward, and from page 2
        // it wraps to 0. With no records the bound is -1, so it just calls setCurrentItem(0).
        if (mViewPager.getCurrentItem() < (kNumberOfPages - 1)) {
            MoveNext(v);
        } else {
            mViewPager.setCurrentItem(0);
        }
    }

    public void MoveNext(View view) {
        // Has no upper bound check of its own and relies on doNext's guard.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    @Override
    public void doClose(View v) {

        // The host must be a BaseActivity. An IllegalStateException from either step is swallowed,
        // so the close is silently skipped.
        try {
            Constants.PLAY_SOUND_CLICK();

            ((BaseActivity) getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException mISE) {
            // fragement not attached to activity
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView while the inflated tree is still referenced, then
        // requests a garbage collection.
        CleanupHelper.unbindDrawables(layout);
        /* clean ui components */
        System.gc();
        super.onDestroyView();
    }

    /**
     * Builds each page by inflating pager_item and filling it from the BestStat at the same
     * position.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the list's current size, unlike the kNumberOfPages value cached in
            // onCreateView.
            return _bestStats.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view is its own key object. The cast assumes the root of pager_item is a
            // LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item,
                    container, false);

            BestStat bStat = _bestStats.get(position);

            ImageView gameImageView = (ImageView) itemView
                    .findViewById(R.id.imageView);
            // The record's stored photo bytes are turned into a bitmap for the page.
            Bitmap bitmap = DBHelper.bytes2bitmap(bStat.getFoto());
            gameImageView.setImageBitmap(bitmap);

            TextView lblScore = (TextView) itemView.findViewById(R.id.lblscore);

            TextView lblbutterFly = (TextView) itemView
                    .findViewById(R.id.lblbutterfly);

            TextView mybest_lbl = (TextView) itemView.findViewById(R.id.lblbest);

            ImageView animalImage = (ImageView) itemView.findViewById(R.id.bestButtefly);
            // The same helper-chosen image is used on every page, not taken from the record.
            int animalImageId = CommonUtility.getAnimalBestImage();
            animalImage.setImageResource(animalImageId);


            lblbutterFly.setText(String.valueOf(bStat.getButterfly()));

            lblScore.setText(String.valueOf(bStat.getScore()));

            String text = getActivity().getString(R.string.mybest);
            // Positions are zero-based, so the first page formats the number 1 into the string.
            // Locale.US keeps the digits the same on every device locale.
            String mybest = String.format(Locale.US, text, position + 1);
            mybest_lbl.setText(mybest);

            // set font
            setFonts(itemView);

            // item view
            container.addView(itemView);

            // The view returned here is the key that isViewFromObject and destroyItem receive.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }
}
