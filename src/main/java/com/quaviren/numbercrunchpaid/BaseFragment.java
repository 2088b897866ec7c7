/*
 * Base for the app's fragments. It holds a popup flag, a close action that pops the back stack,
 * and helpers that apply fonts and rescale margins and fixed sizes by the application's height and
 * width ratios. Subclasses call setFonts and setMyLayout on their inflated layout; setMyLayout
 * scales the views with ids layout_top and layout_main.
 */
package com.quaviren.numbercrunchpaid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quaviren.MyApplication;
import com.quaviren.managers.FontManager;

public class BaseFragment extends Fragment {
    protected boolean windowPopped;
    protected boolean cancelledPressed;
    /**
     * Read once when the class loads, so MyApplication must already know the screen size by then.
     */
    protected static int SCREENHEIGHT = MyApplication.getInstance().ScreenSize().y;
    protected static int SCREENWIDTH = MyApplication.getInstance().ScreenSize().x;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setWindowPopped(boolean isPopped) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        this.windowPopped = isPopped;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public void doClose(View v) {
        try {
            ((BaseActivity) getActivity()).setWindowPopped(false);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
        } catch (IllegalStateException ex) {
        }
    }

    public void setFonts(View layout) {
        FontManager.setAllTextView((ViewGroup) layout);
    }

    /**
     * Vertical values scale by the height ratio and horizontal ones by the width ratio, truncated
     * to int: a topMargin of 20 with a ratio of 1.5 becomes 30. The view's params must be
     * LinearLayout or FrameLayout params, because any other type is cast to
     * FrameLayout.LayoutParams.
     */
    protected void adjustView(View Layout) {
        double hr = MyApplication.getInstance().HEIGHT_RATIO();
        double wr = MyApplication.getInstance().WIDTH_RATIO();
        if (Layout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams topLP = (LinearLayout.LayoutParams) Layout.getLayoutParams();
            topLP.topMargin = (int) (topLP.topMargin * hr);
            topLP.leftMargin = (int) (topLP.leftMargin * wr);
            topLP.rightMargin = (int) (topLP.rightMargin * wr);
            topLP.bottomMargin = (int) (topLP.bottomMargin * hr);
            // Only positive sizes scale. MATCH_PARENT and WRAP_CONTENT are negative constants and
            // 0 is used for weighted sizes, so those stay as they are.
            if (topLP.height > 0)
                topLP.height = (int) (topLP.height * hr);
            if (topLP.width > 0)
                topLP.width = (int) (topLP.width * wr);
            // Setting the params back makes the view request a new layout with the changed values.
            Layout.setLayoutParams(topLP);
        }
        else {
            FrameLayout.LayoutParams topLP = (FrameLayout.LayoutParams) Layout.getLayoutParams();
            topLP.topMargin = (int) (topLP.topMargin * hr);
            topLP.leftMargin = (int) (topLP.leftMargin * wr);
            topLP.rightMargin = (int) (topLP.rightMargin * wr);
            topLP.bottomMargin = (int) (topLP.bottomMargin * hr);
            if (topLP.height > 0)
                topLP.height = (int) (topLP.height * hr);
            if (topLP.width > 0)
                topLP.width = (int) (topLP.width * wr);
            Layout.setLayoutParams(topLP);
        }
    }

	protected void setMyLayout(View layout) {
        View topLayout = layout.findViewById(R.id.layout_top);
        View mainLayout = layout.findViewById(R.id.layout_main);

        adjustView(topLayout);
        adjustView(mainLayout);
	}
}
