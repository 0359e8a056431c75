package es.lorlavan.paysys.Exceptions;

/**
 * Thrown when the server cannot be reached or does not answer a petition.
 * Callers report it as code 1010 ("ERROR: Inaccesible server").
 */
public class RedCLSServerInaccesibleException extends Exception {

    public RedCLSServerInaccesibleException() {
        super("ERROR: Inaccesible server");
    }

    /**
     * @param pEx The cause of the exception.
     */
    public RedCLSServerInaccesibleException(Exception pEx) {
        super("ERROR: Inaccesible server", pEx);
    }
}
