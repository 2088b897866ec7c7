/*
 * Slides a view down into place or up out of place over 300 ms. The distance is the view's current
 * height, so the motion runs between its resting position and one height above it.
 */
package com.quaviren.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations
{
	public static void expand(final View v)
	{
		// The height is read before the view is made visible. A view that has never been laid out
		// reports 0, so it appears without sliding.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -v.getHeight(), 0);
		v.setVisibility(View.VISIBLE);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator(0.5f));
		v.startAnimation(anim);
	}
	
	public static void collapse(final View v)
	{
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -v.getHeight());
		Animation.AnimationListener collapselistener = new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The view is hidden only when the animation ends, so it stays drawn while it
				// slides out.
				v.setVisibility(View.GONE);
			}
		};

		anim.setAnimationListener(collapselistener);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator(0.5f));
		v.startAnimation(anim);
	}

}
