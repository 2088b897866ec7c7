/*
 * Shows a single in-app product offer and runs its purchase through the IabHelper held by
 * InAPPHelper. Each fragment argument is a serialized HashMap of product fields; only the first
 * one fills the header, description, icon and price button. A purchase tap launches the billing
 * flow, and onActivityResult passes the result back to the helper, which reports to
 * mPurchaseFinishedListener. Two flags gate all of this: closingStarted makes clicks, callbacks
 * and results no-ops once closing begins, and purchasingProgress blocks a second launch until a
 * failure or error resets it. Text sizes and the icon height are scaled by the application's
 * height ratio.
 */
package com.quaviren.numbercrunchpaid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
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
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.InAPPHelper;
import com.quaviren.helpers.PurchaseHandler;
import com.quaviren.inapputils.IabHelper;
import com.quaviren.inapputils.IabResult;
import com.quaviren.inapputils.Purchase;
import com.quaviren.ui.AutoResizeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener {

	/*
	 * private members
	 */
	private String TAG = "PurchaseFragment";
	private View layout = null;
	private Button btnClose = null;
	/**
	 * Acts as a one-way latch: doClose sets it and nothing clears it. onClick, doPurchase, the
	 * purchase callback and onActivityResult all check it.
	 */
	boolean closingStarted = false;
	private Button btnPurchase = null;
	private AutoResizeTextView lblHeader = null;
	private AutoResizeTextView lblDescription = null;
	private ImageView imgIcon = null;
	private String sku;
	private List<HashMap> productList = new ArrayList<HashMap>();
	private boolean windowPopped;
	/**
	 * Set when a launch begins. Only the price check, a failed result or an exception while
	 * recording clear it; a successful purchase leaves it set.
	 */
	private boolean purchasingProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.fragment_purchase, container, false);

		btnPurchase = (Button) layout.findViewById(R.id.btnPurchase);
		lblHeader = (AutoResizeTextView) layout.findViewById(R.id.lblPurchaseHeader);
		lblDescription = (AutoResizeTextView) layout
		    .findViewById(R.id.lblPurchaseDesc);

		// image resource here image view

		imgIcon = (ImageView) layout.findViewById(R.id.imgProduct);

		btnPurchase.setOnClickListener(this);

		// Each onCreateView inflates fresh views, so the scaling starts from the layout's own
		// sizes and does not compound.
		adjustTextSize(btnPurchase);
		adjustTextSize(lblDescription);
		adjustTextSize(lblHeader);

		btnClose = (Button) layout.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);

		Bundle bundle = getArguments();

		// Without arguments no product is loaded and sku stays null.
		if (bundle != null) {
			// enumerate bundle and populate product list
			for (String key : bundle.keySet()) {
				// Every bundle value must be a serialized HashMap, or the cast throws.
				HashMap m = (HashMap) bundle.getSerializable(key);
				productList.add(m);
			}

			// An empty bundle leaves productList empty, so get(0) inside throws
			// IndexOutOfBoundsException.
			populateProductValues();
		}

		adjustView(layout.findViewById(R.id.layout_top));
		setFonts(layout);

		adjustMyView(imgIcon);

		return layout;
	}

	protected void adjustTextSize(View view) {

		// For example, a ratio of 1.5 turns 20px text into 30px. Views that are not TextViews are
		// left alone; Button is a TextView, so it is scaled.
		double hr = MyApplication.getInstance().HEIGHT_RATIO();

		if (view instanceof TextView) {
			float fontPixelSize = ((TextView) view).getTextSize();
			// getTextSize returns pixels, so the size is set back in pixel units; the default sp
			// unit would apply display scaling a second time.
			float newSize = (float) (fontPixelSize * hr);
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Avoid onSaveInstanceState
	}

	protected void adjustMyView(View view) {

		double hr = MyApplication.getInstance().HEIGHT_RATIO();

		if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
			    .getLayoutParams();
			// Only the height is scaled, with the cast truncating: 100 at a ratio of 0.8 becomes
			// 80. The width is untouched.
			lp.height = (int) (lp.height * hr);
			view.setLayoutParams(lp);

		} else {
			// Any parameters that are not LinearLayout ones must be FrameLayout ones; any other
			// type fails the cast with a ClassCastException.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view
			    .getLayoutParams();
			lp.height = (int) (lp.height * hr);
			view.setLayoutParams(lp);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// Once closing has begun, every click is ignored, including the sound.
		if (!closingStarted) {

			Constants.PLAY_SOUND_CLICK();

			switch (v.getId()) {
			case R.id.btnClose:
				doClose(v);
				break;
			case R.id.btnPurchase:
				doPurchase(v);
				break;
			default:
				break;

			}
		}
	}

	private void populateProductValues() {

		// Only the price comes from the map. The header, description and icon are looked up by sku
		// through ActivityHelper.
		HashMap<String, String> m = productList.get(0);// get item and use product
		                                               // id to query this
		String price = m.get("price");
		String description = m.get("description");
		String title = m.get("title");
		sku = m.get("sku");

		int iconId = ActivityHelper.boosterImage(this.getActivity(), sku);
		String header = ActivityHelper.boosterName(this.getActivity(), sku);
		String desc = ActivityHelper.boosterDesc(this.getActivity(), sku);

		// The price text also serves as doPurchase's check that a product was loaded.
		btnPurchase.setText(price);
		lblDescription.setText(desc);
		imgIcon.setImageResource(iconId);
		lblHeader.setText(header);
	}

	/**
	 * do upgrade
	 * 
	 * @param sender
	 */
	@SuppressWarnings("deprecation")
	public void doPurchase(View sender) {

		if (!closingStarted) {

			if (!purchasingProgress) {
				purchasingProgress = true;
				Constants.PLAY_SOUND_CLICK();

				// Disabled together with the flag so repeated taps cannot launch a second flow.
				btnPurchase.setEnabled(false);
				String myprice = btnPurchase.getText().toString();
				// Empty price text means no product was loaded, so the button and flag are
				// restored and nothing is launched.
				if (myprice != null && !myprice.equals("")) {

					try {

						String s = "inapp:" + getActivity().getPackageName()
						    + ":" + sku;

						MyApplication.getInstance().showWait(getActivity(),
						    "Connecting to playStore...");

						// The request code 1002 comes back through onActivityResult, which passes
						// it to handleActivityResult.
						InAPPHelper.getInstance().mHelper.launchPurchaseFlow(
						    getActivity(), sku, 1002,
						    mPurchaseFinishedListener, "verifyload");

					} catch (Exception e) {
						// Exceptions are only printed; the flag, the disabled button and the wait
						// message stay as set above.
						e.printStackTrace();
					}
				} else {
					btnPurchase.setEnabled(true);
					purchasingProgress = false;
				}

			}
		}
	}

	public void makePuchases() {
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// Results that arrive after closing has started are dropped without showing any
			// dialog.
			if (!closingStarted) {
				// On failure the wait message is dismissed, the error is shown, and both the
				// button and the flag are restored.
				if (result.isFailure()) {
					Log.d(TAG, "Error purchasing: " + result);
					MyApplication.getInstance().dismissWait();
					DialogHelper.displayConfirmationWithTitle("Error", result.getMessage(),
					    getActivity(), "OK", null, null);
					btnPurchase.setEnabled(true);
					purchasingProgress = false;

					return;
				} else if (purchase.getSku().equals(sku)) {
					// TODO: Check developer payload at this point.
					try {

						purchase.getDeveloperPayload();
						// Reached only when the purchased sku matches this fragment's sku. The
						// button is re-enabled but purchasingProgress stays true, so taps do not
						// start another purchase.
						PurchaseHandler.getInstance().recordTransaction(getActivity(),
						    purchase.getOrderId(), purchase, null);
						btnPurchase.setEnabled(true);
					} catch (Exception e) {
						// A failure while recording dismisses the wait message and unlocks
						// purchasing again.
						MyApplication.getInstance().dismissWait();
						purchasingProgress = false;
						btnPurchase.setEnabled(true);
					}
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (!closingStarted) {

			// Forwarded only while not closing, so a late result does not reach the helper or the
			// listener.
			super.onActivityResult(requestCode, resultCode, data);

			InAPPHelper.getInstance().mHelper.handleActivityResult(requestCode,
			    resultCode, data);
		}
	}

	@Override
	public void doClose(View v) {

		if (!closingStarted) {

			// Set before any back-stack work, so repeated taps and late callbacks short-circuit
			// even if the steps below throw.
			closingStarted = true;

			try {

				FragmentManager fragmentManager = getActivity()
				    .getSupportFragmentManager();
				int fragCount = fragmentManager.getBackStackEntryCount();

				// The entry at fragCount - 2 is the one beneath the top. With three entries (0 to
				// 2) it picks index 1, whose name must also be the tag of a BaseFragment.
				if (fragCount > 1) {
					String fragName = fragmentManager.getBackStackEntryAt(
					    fragCount - 2).getName();
					Fragment f = fragmentManager.findFragmentByTag(fragName);
					((BaseFragment) f).setWindowPopped(false);
				}

				// BaseFragment.doClose performs the rest of the close.
				super.doClose(v);
			} catch (IllegalStateException mISE) {
				// fragement not attached to activity
			}

		}

	}

	@Override
	public void onDestroyView() {
		// Unbinds drawables before super.onDestroyView, then requests a garbage collection.
		CleanupHelper.unbindDrawables(layout);
		/* clean ui components */
		System.gc();
		super.onDestroyView();
	}

}
