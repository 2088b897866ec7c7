/*
 * Receives the dialog's positive and negative button clicks.
 */
package com.quaviren.utility.dialogs;

public interface DialogCallback {

	public void onSubmit();
	
	public void onCancle();
	
}
