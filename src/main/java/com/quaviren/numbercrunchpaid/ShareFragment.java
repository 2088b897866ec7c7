/*
 * Shows a share popup whose three rows share either the app's store link or a fixed text; the link
 * is built by formatting the market_url string with the package name. Facebook goes through the
 * SDK's ShareDialog, Twitter through a plain-text send intent aimed at the Twitter app when one
 * resolves, and WhatsApp through a send intent limited to its package. When the target app cannot
 * be found, an error dialog appears; other exceptions are printed, and the click does nothing
 * more.
 */
package com.quaviren.numbercrunchpaid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quaviren.MyApplication;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.ui.AutoResizeTextView;

import java.util.List;

public class ShareFragment extends BaseFragment implements View.OnClickListener{


	
	private Button shareFB,sharetwitter,sharewhatsapp;
	private View viewFBShare,viewTwitter,viewWhatsApp;

	private AutoResizeTextView lblVersion;
    private View layout;
	private Button btn_close;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		

		layout = inflater.inflate(R.layout.fragment_share, container, false); 
		shareFB = (Button) layout.findViewById(R.id.shareFB);	
		sharetwitter = (Button) layout.findViewById(R.id.sharetwitter);	
		sharewhatsapp = (Button) layout.findViewById(R.id.sharewhatsapp);
		
		viewFBShare = layout.findViewById(R.id.viewFBShare);
		viewTwitter = layout.findViewById(R.id.viewTwitter);
		viewWhatsApp = layout.findViewById(R.id.viewWhatsApp); 
		
		btn_close = (Button) layout.findViewById(R.id.btnClose);

		
		viewFBShare.setOnClickListener(this);								
		viewTwitter.setOnClickListener(this);
		viewWhatsApp.setOnClickListener(this);
		// The close button is optional in this layout, so it is wired only when present.
		if (btn_close != null) {
		    btn_close.setOnClickListener(this);
		}
		setFonts(layout);
		setMyLayout(layout);
		adjustTextSize();
		return layout; 
	}

	
	/**
	 * Uses the Facebook button's pixel size as the base for all three buttons, e.g. 18 px at a
	 * height ratio of 2 becomes 36 px, then applies adjustView to each.
	 */
	protected void adjustTextSize() {
		double hr = MyApplication.getInstance().HEIGHT_RATIO();
		float fontPixelSize = shareFB.getTextSize();
		float newSize = (float) (fontPixelSize * hr);
		shareFB.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		sharetwitter.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		sharewhatsapp.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

		adjustView(shareFB);
		adjustView(sharetwitter);
		adjustView(sharewhatsapp);
		
	}
	
	@Override
	public void onClick(View v) { 

		// The rows, not the buttons inside them, carry the listeners, so the switch uses the row
		// ids.
		switch (v.getId()) {
		case R.id.btnClose:
			doClose(v);
			break;

		case R.id.viewFBShare:
			
			doShareFB(v);
			break;

		case R.id.viewTwitter:  
			doShareTwitter(v);
			
			break;
	
		case R.id.viewWhatsApp:         
			doShareWhatsApp(v);
			break;

		

		default:
			break;
		}
	}
	/**
	 * Replaced on each Facebook share, so it holds only the latest dialog's callback.
	 */
	CallbackManager callbackManager;
	public void doShareFB(View v) {
		try {
			callbackManager = CallbackManager.Factory.create();

			ShareDialog shareDialog = new ShareDialog(this);


			// The callback only logs the outcome; nothing in the UI changes on success, error or
			// cancel.
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d(TAG, "success");
				}
				@Override
				public void onError(FacebookException error) {
					Log.d(TAG, "error");
				}
				@Override
				public void onCancel() {
					Log.d(TAG, "cancel");
				}
			});
			// market_url is a format string whose placeholder receives the package name, giving
			// the store link for this app.
			Uri url = Uri.parse(String.format(getActivity().getString(R.string.market_url), getActivity().getPackageName()));
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(url)
					.build();
			shareDialog.show(content);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
    /**
     * Log tag for the share callbacks and the WhatsApp path; as an instance field, it is set
     * before any of those run.
     */
    private String TAG = "ShareFragment";
	
	public void doShareTwitter(View v) {
		try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            String url = String.format(getActivity().getString(R.string.market_url), getActivity().getPackageName());

            tweetIntent.putExtra(Intent.EXTRA_TEXT, url);
            tweetIntent.setType("text/plain");

            PackageManager packManager = getActivity().getPackageManager();
            // Lists every activity that can take a plain-text send, picks the first from a package
            // starting with com.twitter.android, and targets it by class name, so no chooser
            // appears.
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);

            // Direct the share intent at the Twitter app if it is installed
            boolean resolved = false;
            for(ResolveInfo resolveInfo: resolvedInfoList){
                if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                    tweetIntent.setClassName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name );
                    resolved = true;
                    break;
                }
            }
            // When no matching package was found, an error dialog appears instead of the share.
            if(resolved){
                startActivity(tweetIntent);
            }else{
				DialogHelper.displayConfirmationWithTitle(getString(R.string.error),"Twitter app isn't found",getActivity(), getString(R.string.ok),null, null);
            }	
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * Sends fixed text rather than the store link; setPackage limits the intent to WhatsApp, so an
	 * ActivityNotFoundException means the app is not installed and triggers the error dialog.
	 */
	public void doShareWhatsApp(View v) {
	    Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send."); 
	    sendIntent.setType("text/plain"); 
	    sendIntent.setPackage("com.whatsapp");


		try {
		    startActivity(sendIntent);
			startActivity(Intent.createChooser(sendIntent, "Post WhatsApp..."));
			Log.d(TAG, "Finished sending email...");
		} catch (ActivityNotFoundException ex) {
			DialogHelper.displayConfirmationWithTitle(getString(R.string.error),"WhatsApp not installed.",getActivity(), getString(R.string.ok),null, null);
		} 		
	}

    
	
}
