/*
 * Gives a view an oval outline, anchored at its top-left corner, that the platform uses for its
 * elevation shadow.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import es.melvono.lorlavan.mPOS.movil.R;

public class LollipopAnimation {

	public static void animateFloatingButton(final Context context, View buttonAdd) {
		buttonAdd.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				// Or read size directly from the view's width/height
				int size = context.getResources().getDimensionPixelSize(R.dimen.plus_size);
				// The size comes from the plus_size dimension on every outline request, not from
				// the view's own width or height.
				outline.setOval(0, 0, size, size);
			}
		});
	}
}
