/*
 * Callback pair for a dialog's submit and cancel choices.
 */
package com.quaviren.utility;

public interface AlertDialogCallBack {
	public void onSubmit();

	public void onCancel();
}
