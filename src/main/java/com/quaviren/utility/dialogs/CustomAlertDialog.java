/*
 * Shows a dialog with no window title and a transparent background, holding a title, a message and
 * one or two buttons, all set up inside the constructor. The constructor picks a layout, finds the
 * views, connects both buttons to the caller's DialogCallback, and then sets the texts. The click
 * handlers only call the callback and do not dismiss the dialog themselves.
 */
package com.quaviren.utility.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaviren.numbercrunchpaid.R;

public class CustomAlertDialog extends Dialog {
	private Activity mActivity;
	private DialogCallback mDialogCallback;
	private Button btn_Positive, btn_Negative;	
	private TextView tv_Title, tv_Message;
	
	private String positiveBtnName, negativeBtnName, title, message;
	
	public CustomAlertDialog(Activity activity, String positiveBtnName,
			String negativeBtnName, String title, String message, boolean isSngleBtn, DialogCallback dialogCallback) {
		super(activity);
		// Must run before setContentView, since Android rejects window feature requests made after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mActivity = activity;
		mDialogCallback = dialogCallback;
		this.title = title;
		this.message = message;
		this.positiveBtnName = positiveBtnName;
		this.negativeBtnName = negativeBtnName;
		// Both layouts are used with the same lookups, so each one needs all four view ids, or
		// setData will fail on a null view.
		if(isSngleBtn){
			setContentView(R.layout.alert_box1);
		}else{
			setContentView(R.layout.alert_box);
		}
		
		// Order matters: setListener and setData both use the fields that initView fills.
		initView();
		setListener();
		setData();
	}
	
	private void initView(){
		btn_Positive = (Button) findViewById(R.id.btn_Positive);
		btn_Negative = (Button) findViewById(R.id.btn_Negative);
		tv_Title = (TextView) findViewById(R.id.tv_Title);
		tv_Message = (TextView) findViewById(R.id.tv_Message);
	}
	
	private void setListener(){
		// title must not be null. An empty title uses GONE, so the title view also takes up no
		// space.
		if(title.equalsIgnoreCase("")){
			tv_Title.setVisibility(View.GONE);
		}else {
			tv_Title.setVisibility(View.VISIBLE);
		}
		btn_Positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialogCallback.onSubmit();
			}
		});
		
		btn_Negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialogCallback.onCancle();
			}
		});
	}
	
	private void setData(){
		btn_Positive.setText(positiveBtnName);
		btn_Negative.setText(negativeBtnName);
		tv_Title.setText(title);
		tv_Message.setText(message);
	}
}
