/*
 * Each click reads the fragment's layoutPreauto visibility at that moment: VISIBLE becomes GONE,
 * and any other state, INVISIBLE included, becomes VISIBLE.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.view.View;

/**
 * Toggles the visibility of the pre-authorization layout.
 */
class LayoutPreautoToggleListener implements View.OnClickListener {
    final VentaDirectaFragment fragment;

    LayoutPreautoToggleListener(VentaDirectaFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.layoutPreauto.setVisibility(fragment.layoutPreauto.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
