/*
 * Builds and shows SweetAlert dialogs in the app's font. displayConfirmationWithTitle shows two
 * buttons when otherTitle is set, and one otherwise. displayConfirmation always shows a single
 * button and passes bottom gravity to the dialog. The confirm button closes the dialog first, then
 * calls the optional handler's onOK.
 */
package com.quaviren.helpers;

import android.content.Context;
import android.view.Gravity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quaviren.managers.FontManager;

public class DialogHelper {

    /**
     * cancelTitle labels the cancel button in the two-button form, but the only confirm button
     * when otherTitle is null. For example, with otherTitle null and cancelTitle OK, a single OK
     * button closes the dialog and calls handler.onOK. In the two-button form, cancel only closes
     * the dialog and never calls the handler.
     */
    public static void displayConfirmationWithTitle(String title, String message,
                                                    Context delegate, String cancelTitle, String otherTitle,
                                                    final SweetAlertDialog.DCompletionHandler handler) {

        SweetAlertDialog sweetAlert;
        if (otherTitle != null) {
            sweetAlert = new SweetAlertDialog(delegate, SweetAlertDialog.NORMAL_TYPE).
                    setTitleText(title).
                    setCancelText(cancelTitle).setConfirmText(otherTitle).
                    showCancelButton(true).setTypface(FontManager.getFont()).
                    setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                    if (handler != null) {
                        handler.onOK();
                    }

                }
            });
            // The content text is optional. A null message leaves a dialog with only the title.
            if (message != null) {
                sweetAlert.setContentText(message);
            }
        } else {
            sweetAlert = new SweetAlertDialog(delegate, SweetAlertDialog.NORMAL_TYPE).
                    setTitleText(title).setTypface(FontManager.getFont()).
                    setConfirmText(cancelTitle).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                    if (handler != null) {
                        handler.onOK();
                    }
                }
            });
            if (message != null) {
                sweetAlert.setContentText(message);

            }
        }
        // Besides the confirm listener, the handler is also handed to the dialog itself. A null
        // handler is skipped here.
        if (handler != null) {
            sweetAlert.setHandler(handler);
        }
        sweetAlert.show();
    }

    public static void displayConfirmation(String title, String message,
                                           Context delegate,
                                           String cancelTitle, final SweetAlertDialog.DCompletionHandler handler) {

        SweetAlertDialog sweetAlert;

        sweetAlert = new SweetAlertDialog(delegate, SweetAlertDialog.NORMAL_TYPE).
                setTitleText(title).setTypface(FontManager.getFont()).
                setConfirmText(cancelTitle).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
                if (handler != null) {
                    handler.onOK();
                }

            }
        });
        if (message != null) {
            sweetAlert.setContentText(message);
        }

        if (handler != null) {
            sweetAlert.setHandler(handler);
        }
        // Passes Gravity.BOTTOM to the dialog, which the titled variant does not do.
        sweetAlert.setGraviy(Gravity.BOTTOM);
        sweetAlert.show();
    }
}
