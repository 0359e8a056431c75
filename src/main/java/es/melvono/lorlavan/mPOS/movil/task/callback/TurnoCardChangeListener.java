package es.melvono.lorlavan.mPOS.movil.task.callback;

/**
 * Single-method listener; the card is identified by an int, not by an object.
 */
public interface TurnoCardChangeListener {

    /**
     * Called when the current user card is changed
     *
     * @param userCardToChange User card to change
     */
    void onCardChange(int userCardToChange);
}
