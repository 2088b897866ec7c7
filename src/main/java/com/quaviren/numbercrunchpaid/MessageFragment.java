/*
 * Shows a mascot message popup that animates in and closes on any tap, then tells
 * ColorGameActivity to continue. onCreateView fills two text views from string resources,
 * formatting the animal name into the first one. It also picks the mascot image by resource name
 * and starts a combined flip, slide and fade. The root view, both texts and the close button all
 * route to onClick, which continues unless cancelledPressed is set.
 */
package com.quaviren.numbercrunchpaid;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.FontManager;
import com.quaviren.utility.CommonUtility;

public class MessageFragment extends BaseFragment implements View.OnClickListener {

    private View             layout;
    private TextView         textMessage;
    private TextView         textMessage2;
    private Button           btnClose;
    private ImageView        imgMascot;
    /**
     * When true, taps do nothing; this class never sets it.
     */
    public boolean           cancelledPressed = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_message, container,false);
        btnClose        = (Button) layout.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        // The root layout and both texts also take clicks, so a tap anywhere on the popup
        // continues.
        layout.setOnClickListener(this);
        textMessage     = (TextView) layout.findViewById(R.id.messageText);
        textMessage2    = (TextView) layout.findViewById(R.id.messageText2);
        imgMascot       = (ImageView) layout.findViewById(R.id.imageMascot);
        textMessage2.setTypeface(FontManager.getCoolFont());
        textMessage.setTypeface(FontManager.getCoolFont());
        textMessage.setOnClickListener(this);
        textMessage2.setOnClickListener(this);

        Resources res = getResources();
        String animalName = CommonUtility.getAnimalName(res);
        // The first message is a format string with the animal name inserted.
        String messageText    = String.format(res.getString(R.string.message_text), animalName);
        textMessage.setText(messageText);

        messageText    = String.format(res.getString(R.string.message_text2));
        textMessage2.setText(messageText);

        String imageName = CommonUtility.getAnimalImage(1);
        // The drawable id is resolved from its name at run time rather than taken from a compiled
        // id.
        int nId = CommonUtility.getResourceId(getActivity(), imageName, "drawable");
        imgMascot.setImageResource(nId);

        // Rotation and slide each run for this many milliseconds, and the fade runs half as long
        // again. For example, 400 gives a 600 ms fade, and integer division truncates odd values,
        // so 401 gives 601.
        int mess_dur = PlayConstants.MESSAGE_DURATION;

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(layout, "rotationX", 90, 0).setDuration(mess_dur),
                ObjectAnimator.ofFloat(layout, "translationY", 300, 0).setDuration(mess_dur),
                ObjectAnimator.ofFloat(layout, "alpha", 0, 1).setDuration(mess_dur*3/2)
        );

        animatorSet.start();

        // Layout and text grow only when the height ratio exceeds 1; smaller ratios keep the
        // design sizes.
        if(MyApplication.getInstance().HEIGHT_RATIO() > 1)
            adjustView(layout.findViewById(R.id.layout_top));

        adjustTextSize();

        return layout;
    }

    // Intentionally skips saving instance state
    @Override
    public void onSaveInstanceState(final Bundle outState) {
    }

    // hack needed for device size adjustment based on ratio
    protected void adjustTextSize() {
        double rh = MyApplication.getInstance().HEIGHT_RATIO();

        if(rh > 1) {
            float fontPixelSize = textMessage.getTextSize();
            fontPixelSize *= rh;
            // getTextSize returns pixels, so the scaled value is set in PX to avoid a second sp
            // scaling.
            textMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixelSize);
            textMessage2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixelSize);
        }
    }

    public void onClick(View v) {
        if (!cancelledPressed) {
            Constants.PLAY_SOUND_CLICK();
            doContinue(v);
        }
    }

    public void doClose(View v) {
        // Clears the activity's popup flag before popping; an IllegalStateException from the
        // fragment manager is ignored.
        try {
            ((BaseActivity)getActivity()).setWindowPopped(false);
            getActivity().getSupportFragmentManager().popBackStack();
        }
        catch(IllegalStateException e){
            //This might happen if you try to commit after your activity's onSaveInstanceState().
        }
    }

    public void doContinue(View v) {
        if (getActivity() instanceof ColorGameActivity) {
            final ColorGameActivity activity = (ColorGameActivity) getActivity();
            // The activity is captured before the pop, and the continue callback is posted to the
            // view's queue, so it runs after popBackStack has been requested below.
            layout.post(new Runnable() {
                public void run() {
                    if (activity != null)
                        activity.continueAfterPopupAlignMessage();
                }
            });
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Releases the view tree's drawables before the superclass tears the view down.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }
}
