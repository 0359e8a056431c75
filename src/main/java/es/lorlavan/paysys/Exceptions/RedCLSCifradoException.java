package es.lorlavan.paysys.Exceptions;

/**
 * Thrown when a hash, signature or cipher operation of the library fails.
 */
public class RedCLSCifradoException extends Exception {

    /**
     * @param pMsg The message to show.
     */
    public RedCLSCifradoException(String pMsg) {
        super(pMsg);
    }
}
