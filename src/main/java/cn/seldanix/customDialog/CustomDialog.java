package cn.seldanix.customDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's two-button dialog. A null title or message is left out; a null button text leaves
 * that button out; a null listener makes the button just close the dialog.
 */
public class CustomDialog extends AlertDialog {
    private CustomDialog(Context ctx) {
        super(ctx);
    }

    public static CustomDialog CreateDialog(Context ctx, String title, String message,
            String positiveText, String negativeText,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        CustomDialog dialog = new CustomDialog(ctx);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
        dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
        return dialog;
    }

    /** The dialog offering a new version: its title, and the version's details. */
    public static CustomDialog CreateUpdateDialog(Context ctx, String title, String detail,
            String positiveText, String negativeText,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        return CreateDialog(ctx, title, detail, positiveText, negativeText,
                positiveListener, negativeListener);
    }
}
