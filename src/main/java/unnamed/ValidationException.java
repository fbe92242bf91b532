package unnamed;

/**
 * Carries an optional detail message through to BaseException.
 */
public final class ValidationException extends BaseException {
	public ValidationException() {
	}

	public ValidationException(String msg) {
		super(msg);
	}
}
