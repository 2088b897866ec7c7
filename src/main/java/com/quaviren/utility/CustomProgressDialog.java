/*
 * Full-screen translucent dialog that shows a message beside a frame animation and runs the
 * animation only while the dialog window has focus. The constructor fixes the order: window setup,
 * content view, child lookup, then data, because the lookups need the content view in place.
 */
package com.quaviren.utility;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.numbercrunchpaid.R;

public class CustomProgressDialog extends Dialog {
	private ImageView iv_loader;
	private TextView tv_loadingText;

	public CustomProgressDialog(Activity activity, String msg, boolean cancelable) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.blue_trpnt);
		setContentView(R.layout.progress_layout);
		setCancelable(cancelable);
		initView();
		showData(msg);
	}

	private void initView() {
		tv_loadingText = (TextView) findViewById(R.id.tv_loadingText);
		iv_loader = (ImageView) findViewById(R.id.iv_loader);
	}

	private void showData(String msg) {
		tv_loadingText.setText(msg);
		// Clearing the image leaves only the background, which is the animation started in
		// onWindowFocusChanged.
		iv_loader.setImageBitmap(null);
		iv_loader.setBackgroundResource(R.drawable.loading_anim);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The cast requires R.drawable.loading_anim to be an AnimationDrawable. Starting it here
		// rather than in the constructor runs it once the window is attached and focused.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_loader.getBackground();
		animationDrawable.start();
		if (hasFocus) {
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}
	}
}
