/*
 * Shows an AlertDialog built from four strings and reports the answer to a listener. The strings
 * travel in the arguments bundle. The listener is a plain field set by create, so it is null after
 * the system recreates the dialog, and answers given then reach no one.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A question with two answers: the positive one confirms, the negative one (or cancelling the
 * dialog) cancels.
 */
public class ConfirmDialog extends DialogFragment {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private ConfirmDialogListener listener;

    public static ConfirmDialog create(String title, String message, String negative, String positive, ConfirmDialogListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("negative", negative);
        args.putString("positive", positive);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (d, which) -> {
                    if (listener != null) listener.onConfirm();
                })
                .setNegativeButton(args.getString("negative"), (d, which) -> {
                    // The negative button and a cancel reported through onCancel both lead to the
                    // listener's onCancel.
                    if (listener != null) listener.onCancel();
                })
                .create();
    }

    /**
     * Runs when the dialog is dismissed by back or by a tap outside it, not when a button is
     * pressed.
     */
    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancel();
    }
}
