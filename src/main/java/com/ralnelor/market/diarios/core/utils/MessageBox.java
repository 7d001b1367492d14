/*
 * Shows modal alert dialogs and toasts, building every dialog through
 * CompatUtils.getAlertDialogBuilder so its theme follows the platform level. The OK-only variants
 * are not cancelable, so the user must press the button that runs the given listener; the yes/no
 * variants are cancelable, and their No button dismisses the dialog itself. Titles use the
 * app_name string unless a title id is passed.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelor.market.diarios.core.R;

public class MessageBox {

    public static void show(Context ctx, int messageId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBox = CompatUtils.getAlertDialogBuilder(ctx);
        // Not cancelable, so the back key cannot close it; the OK button and its listener are the
        // only way out.
        dialogBox.setCancelable(false);
        dialogBox.setMessage(messageId);
        dialogBox.setTitle(R.string.app_name);
        dialogBox.setPositiveButton(R.string.ok, listener);
        dialogBox.create().show();
    }

    public static void show(Context ctx, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBox = CompatUtils.getAlertDialogBuilder(ctx);
        dialogBox.setCancelable(false);
        dialogBox.setMessage(message);
        dialogBox.setTitle(R.string.app_name);
        dialogBox.setPositiveButton(R.string.ok, listener);
        dialogBox.create().show();
    }

    public static Dialog show(Context ctx, int titleId, int messageId, DialogInterface.OnClickListener listener, boolean centerMessage) {
        AlertDialog.Builder dialogBox = CompatUtils.getAlertDialogBuilder(ctx);
        dialogBox.setCancelable(false);
        dialogBox.setMessage(messageId);
        dialogBox.setTitle(titleId);
        dialogBox.setPositiveButton(R.string.ok, listener);

        // The message view only exists once the dialog has been shown, so the lookup happens after
        // show; the null check covers the case where no such view is found.
        Dialog dialog = dialogBox.show();
        if (centerMessage) {
            TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
            if (tvMsg != null) {
                tvMsg.setGravity(Gravity.CENTER);
            }
        }
        dialog.show();
        return dialog;
    }

    public static void showYesNo(Context ctx, int titleId, int messageId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBox = CompatUtils.getAlertDialogBuilder(ctx);
        // Cancelable, so the back key closes the dialog without calling the yes listener.
        dialogBox.setCancelable(true);
        dialogBox.setMessage(messageId);
        dialogBox.setTitle(titleId);

        dialogBox.setPositiveButton(R.string.yes, listener);
        // The No button only closes the dialog; callers are told only about Yes.
        dialogBox.setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBox.create().show();
    }

    public static void showYesNo(Context ctx, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBox = CompatUtils.getAlertDialogBuilder(ctx);
        dialogBox.setCancelable(true).setMessage(message).setPositiveButton(R.string.yes, listener).setTitle(R.string.app_name).setNegativeButton(
                ctx.getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialogBox.create().show();
    }

    public static void showYesNo(Context ctx, String message, DialogInterface.OnClickListener yesListener,
            final DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder dialogBox = CompatUtils.getAlertDialogBuilder(ctx);
        dialogBox.setCancelable(true).setMessage(message).setPositiveButton(R.string.yes, yesListener).setTitle(R.string.app_name).setNegativeButton(
                ctx.getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog first, then forwards the same dialog and button code
                        // to the caller's no listener.
                        dialog.dismiss();
                        noListener.onClick(dialog, which);
                    }
                });
        dialogBox.create().show();
    }

    /**
     * Short-duration toast; showLongTime differs only in duration.
     */
    public static void shortTimeShow(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongTime(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
