/*
 * Shows a progress dialog with a transparent window and a custom layout whose text view displays a
 * caller-supplied message. show() catches any exception and dismiss() checks isShowing() and
 * catches IllegalStateException, so neither throws when the window can't be shown or is already
 * gone.
 */
package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import es.melvono.lorlavan.mPOS.movil.R;

public class MyProgressDialog extends ProgressDialog {

    private String textToShow;

    /**
     * Stays true unless the three-argument constructor passes false; it is applied on each show().
     */
    private boolean cancelable = true;

    public MyProgressDialog(Context context, String textToShow) {
        super(context);
        this.textToShow = textToShow;
    }

    public MyProgressDialog(Context context, String textToShow, boolean cancelable) {
        super(context);
        this.textToShow = textToShow;
        this.cancelable = cancelable;
    }


    @Override

    public void show() {
        try {
            super.show();
            setCancelable(cancelable);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            setContentView(R.layout.custom_progress_dialog);
            // A null message leaves the layout's own text in place.
            if (textToShow != null) {
                TextView text = (TextView) getWindow().findViewById(R.id.text_dialog);
                text.setText(textToShow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public void dismiss() {

        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The message is cleared on dismiss, so showing the same instance again keeps the layout's
        // default text.
        textToShow = null;

    }
}
