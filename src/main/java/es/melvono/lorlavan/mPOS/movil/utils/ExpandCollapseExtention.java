/*
 * Animates a view's layout height to show or hide it. expand makes the view visible, measures its
 * natural height and animates from 0 up to that height. collapse animates from the current height
 * down to 0 and then sets the view to GONE. Both use slideAnimator, which writes the animated
 * value into the layout params on every frame.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ExpandCollapseExtention {
	public static void expand(final View v) {
		v.setVisibility(View.VISIBLE);
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs lets the view report its full content height even when
		// nothing limits it yet.
		v.measure(widthSpec, heightSpec);

		ValueAnimator mAnimator = slideAnimator(v, 0, v.getMeasuredHeight());
		mAnimator.setDuration(500);
		mAnimator.start();
	}

	public static void collapse(final View v) {
		int finalHeight = v.getHeight();

		ValueAnimator mAnimator = slideAnimator(v, finalHeight, 0);

		mAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animator) {
				// Height=0, but it set visibility to GONE
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
		});
		mAnimator.start();
	}

	private static ValueAnimator slideAnimator(final View v, int start, int end) {

		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Update Height
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
				// Reassigning the params requests a new layout, so the view follows each animated
				// value; the height keeps the last value after the animation ends.
				layoutParams.height = value;
				v.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

}
