package unnamed;

/**
 * Checked base exception with an optional detail message.
 */
public class AppException extends Exception {
    public AppException() {
    }

    public AppException(String s) {
        super(s);
    }
}
