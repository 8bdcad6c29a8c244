/*
 * Checked exception that carries only a detail message, for failed requests.
 */
package syvania.communication;

public class RequestException extends Exception {

    public RequestException(String detailMessage) {
        super(detailMessage);
    }
}
