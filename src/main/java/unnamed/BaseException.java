package unnamed;

/**
 * Checked base exception with an optional detail message.
 */
public class BaseException extends Exception {
    public BaseException() {
    }

    public BaseException(String s) {
        super(s);
    }
}
