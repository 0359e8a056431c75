package es.melvono.lorlavan.mPOS.movil.ui.adapter.callback;

import android.view.View;

/**
 * Interfaz para el Adapter del Recycler View con el que comunicarse con el host que
 * lo implementa, notificando las posiciones clickadas.
 */
public interface OnRecyclerAdapterPositionClicked {

    /**
     * Click en una posicion concreta del Adapter de Recycler View.
     * @param view Vista del Holder.
     * @param position Position que se ha clickado.
     */
    public void onPositionClicked(View view, int position);
}
