/*
 * A small stand-in for the EZDialog library (spencerstudios.com.ezdialoglib), which the package
 * registries do not serve. Only the Builder members the app calls are here; an androidx AlertDialog
 * does the work underneath.
 */
package spencerstudios.com.ezdialoglib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class EZDialog {

    /**
     * Collects the texts, colours and listeners; build() makes the dialog and shows it. A button
     * is shown only when its text was set.
     */
    public static class Builder {

        private final Context context;
        private Integer backgroundColor, titleTextColor, messageTextColor, buttonTextColor;
        private String title, message, positiveText, neutralText;
        private EZDialogListener positiveListener, neutralListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageTextColor(int color) {
            messageTextColor = color;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNeutralBtnText(String text) {
            neutralText = text;
            return this;
        }

        public Builder setButtonTextColor(int color) {
            buttonTextColor = color;
            return this;
        }

        public Builder OnPositiveClicked(EZDialogListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder OnNeutralClicked(EZDialogListener listener) {
            neutralListener = listener;
            return this;
        }

        public void build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(coloured(title, titleTextColor))
                    .setMessage(coloured(message, messageTextColor));
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, (dialog, which) -> {
                    if (positiveListener != null) positiveListener.OnClick();
                });
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, (dialog, which) -> {
                    if (neutralListener != null) neutralListener.OnClick();
                });
            }
            AlertDialog dialog = builder.show();
            if (backgroundColor != null && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            }
            if (buttonTextColor != null) {
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = dialog.getButton(which);
                    if (button != null) button.setTextColor(buttonTextColor);
                }
            }
        }

        private static CharSequence coloured(String text, Integer color) {
            if (text == null || color == null) return text;
            SpannableString s = new SpannableString(text);
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }
    }
}
