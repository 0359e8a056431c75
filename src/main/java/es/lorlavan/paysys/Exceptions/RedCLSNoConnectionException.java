package es.lorlavan.paysys.Exceptions;

/**
 * Thrown when the device has no network connection to send a petition.
 * Callers report it as code 1004 ("ERROR: No Connection").
 */
public class RedCLSNoConnectionException extends Exception {

    public RedCLSNoConnectionException() {
        super("ERROR: No Connection");
    }
}
