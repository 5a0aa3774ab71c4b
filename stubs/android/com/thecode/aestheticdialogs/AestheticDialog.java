/*
 * Stand-in for the AestheticDialogs library (com.thecode.aestheticdialogs 1.3.x), which no
 * registry here serves: a small replacement with the members this app calls. show() really shows
 * a dialog with the given title and message; the style and type only pick its icon.
 */
package com.thecode.aestheticdialogs;

import android.app.Activity;
import android.app.AlertDialog;

public final class AestheticDialog {

    private AestheticDialog() {
    }

    public static final class Builder {
        private final Activity activity;
        private final DialogType type;
        private String title;
        private String message;
        private boolean cancelable = true;
        private OnDialogClickListener onClickListener;
        private AlertDialog dialog;

        /**
         * The style argument is ignored in this stub, whereas the library uses it to pick the
         * dialog's look; here only the type changes the icon.
         */
        public Builder(Activity activity, DialogStyle style, DialogType type) {
            this.activity = activity;
            this.type = type;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnClickListener(OnDialogClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setIcon(type == DialogType.ERROR
                            ? android.R.drawable.ic_dialog_alert
                            : android.R.drawable.ic_dialog_info);
            if (onClickListener != null) {
                builder.setPositiveButton("OK", (d, which) -> onClickListener.onClick(this));
            }
            dialog = builder.show();
            return dialog;
        }

        public void dismiss() {
            if (dialog != null) dialog.dismiss();
        }
    }
}
