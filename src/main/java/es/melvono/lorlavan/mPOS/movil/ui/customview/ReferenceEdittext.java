package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field for the optional sale reference of the keypad screen (4 to 12 characters, checked
 * by VentaDirectaFragment).
 */
public class ReferenceEdittext extends AppCompatEditText {

    public ReferenceEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
