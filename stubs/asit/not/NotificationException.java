/* Stand-in for A-SIT's asit.not.NotificationException: the error of the notification framework. */
package asit.not;

public class NotificationException extends Exception {

    public NotificationException(String message) {
        super(message);
    }

    public NotificationException(Throwable cause) {
        super(cause);
    }
}
