package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Container whose content fades in when it is shown (the pin pad and printer lists of the
 * configuration screen).
 */
public class SimpleLayoutAnimated extends LinearLayout {

    private static final long DURATION = 300;

    public SimpleLayoutAnimated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(DURATION);
            startAnimation(animation);
        }
        super.setVisibility(visibility);
    }
}
