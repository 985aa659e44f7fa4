// Stand-in for iOSDialogs4Android (com.varunjohn1990.libraries:iosdialogs4android), which no registry here serves: a message dialog with two buttons.
package com.varunjohn1990.iosdialogs4android;

import android.app.AlertDialog;
import android.content.Context;

/** An alert with a message and up to two buttons, each handing the dialog to its listener. */
public class IOSDialog extends AlertDialog {

    public interface IOSDialogClickListener {
        void onClick(IOSDialog dialog);
    }

    IOSDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private IOSDialogClickListener positiveListener;
        private IOSDialogClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder positiveButtonText(String text) {
            positiveText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            negativeText = text;
            return this;
        }

        public Builder positiveClickListener(IOSDialogClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder negativeClickListener(IOSDialogClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public IOSDialog build() {
            IOSDialog dialog = new IOSDialog(context);
            dialog.setMessage(message);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, (d, which) -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog);
                    }
                });
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, (d, which) -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog);
                    }
                });
            }
            return dialog;
        }
    }
}
