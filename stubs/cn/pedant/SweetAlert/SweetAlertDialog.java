// Replacement for the modified SweetAlertDialog library (cn.pedant.SweetAlert): a dialog with its views built in code.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int PROGRESS_TYPE = 1;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public interface DCompletionHandler {
        void onOK();

        void onCancel();
    }

    public class ProgressHelper {
        public void setBarColor(int color) {
            mProgress.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private final LinearLayout mRoot;
    private final ProgressBar mProgress;
    private final TextView mTitle;
    private final TextView mContent;
    private final Button mConfirm;
    private final Button mCancel;
    private final ProgressHelper mProgressHelper = new ProgressHelper();
    private OnSweetClickListener mConfirmListener;
    private OnSweetClickListener mCancelListener;
    private DCompletionHandler mHandler;
    private boolean mCancelable = true;
    private boolean mConfirming;

    /**
     * No icon is drawn for any type: only PROGRESS_TYPE changes the layout (spinner shown, buttons
     * hidden), whereas the public SweetAlertDialog also shows success, error and warning icons for
     * its other types.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        Context c = getContext();
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        mRoot = new LinearLayout(c);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        mRoot.setPadding(pad, pad, pad, pad);
        mProgress = new ProgressBar(c);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        mTitle = new TextView(c);
        mTitle.setTextSize(22);
        mTitle.setGravity(Gravity.CENTER);
        mContent = new TextView(c);
        mContent.setTextSize(16);
        mContent.setGravity(Gravity.CENTER);
        mContent.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.CENTER);
        buttons.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        mCancel = new Button(c);
        mCancel.setText(android.R.string.cancel);
        mCancel.setVisibility(View.GONE);
        mCancel.setOnClickListener(v -> onCancelClick());
        mConfirm = new Button(c);
        mConfirm.setText(android.R.string.ok);
        mConfirm.setOnClickListener(v -> onConfirmClick());
        buttons.addView(mCancel);
        buttons.addView(mConfirm);
        mRoot.addView(mProgress);
        mRoot.addView(mTitle);
        mRoot.addView(mContent);
        mRoot.addView(buttons);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mRoot);
    }

    private void onConfirmClick() {
        if (mConfirmListener != null) {
            mConfirming = true;
            mConfirmListener.onClick(this);
            mConfirming = false;
        } else {
            // Closes at once; the public SweetAlertDialog closes with an animation when no confirm
            // listener is set.
            dismiss();
            if (mHandler != null) mHandler.onOK();
        }
    }

    private void onCancelClick() {
        if (mCancelListener != null) {
            mCancelListener.onClick(this);
        } else {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        if (mCancelable) onCancelClick();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (mHandler != null && !mConfirming) mHandler.onCancel();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitle.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContent.setText(text);
        mContent.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancel.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public SweetAlertDialog setTypface(Typeface typeface) {
        mTitle.setTypeface(typeface);
        mContent.setTypeface(typeface);
        mConfirm.setTypeface(typeface);
        mCancel.setTypeface(typeface);
        return this;
    }

    public SweetAlertDialog setGraviy(int gravity) {
        getWindow().setGravity(gravity);
        return this;
    }

    public SweetAlertDialog setHandler(DCompletionHandler handler) {
        mHandler = handler;
        return this;
    }
}
