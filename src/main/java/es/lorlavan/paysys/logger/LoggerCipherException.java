package es.lorlavan.paysys.logger;

/**
 * Thrown when a LoggerCipherKey cannot be built from the given data.
 */
public class LoggerCipherException extends Exception {

    public LoggerCipherException(String message) {
        super(message);
    }
}
