/*
 * Shows two-button AlertDialogs for an activity.
 */
package velroren.cryptograms.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows the message with OK, which runs onConfirm, and Cancel, which only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String message,
                                         DialogInterface.OnClickListener onConfirm) {
        // A null negative listener means Cancel only dismisses the dialog.
        showDialog(activity, message, activity.getString(android.R.string.ok), onConfirm,
                activity.getString(android.R.string.cancel), null);
    }

    public static void showDialog(Activity activity, String message,
                                  String positiveText, DialogInterface.OnClickListener positiveListener,
                                  String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The dialog has no title, and show() builds and displays it in one step; a null listener
        // on either button just dismisses.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
