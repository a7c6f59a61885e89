/*
 * Checked exception that callers must handle separately from the IOException thrown when the
 * server cannot be reached.
 */
package ro.dorrovia.broker24.communication.exception;

/**
 * The broker server answered something the app can't use: an error status or a malformed body.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
