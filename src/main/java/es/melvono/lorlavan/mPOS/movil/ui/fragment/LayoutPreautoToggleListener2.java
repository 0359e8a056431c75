/*
 * Flips the fragment's layoutPreauto between VISIBLE and GONE on each click; a layout found
 * INVISIBLE is made VISIBLE, the same as GONE.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.view.View;

class LayoutPreautoToggleListener2 implements View.OnClickListener {
    final VentaDirectaFragment fragment;

    LayoutPreautoToggleListener2(VentaDirectaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.layoutPreauto.setVisibility(fragment.layoutPreauto.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
