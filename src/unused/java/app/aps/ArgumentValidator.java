/*
 * Runs c0.c_2.a over the arguments; an IllegalArgumentException is logged and reported as true,
 * unless strictMode is on, in which case it is rethrown. strictMode is false and never changed
 * here.
 */
package app.aps;

public class ArgumentValidator {

	private static boolean strictMode = false;

	private ArgumentValidator() {
	}

	static {
		new ArgumentValidator();
	}

	// Returns true when the arguments were rejected.
	public static boolean validateArguments(final Object ... inputParams) {
		try {
			c0.c_2.a(inputParams);
			return false;
		} catch (final IllegalArgumentException e) {
			if (strictMode) {
				throw e;
			} else {
				y.a_2.k(z.b_2.FATAL, z.c_2.EXCEPTION, "Invalid argument for calling the method", e);
				return true;
			}
		}
	}
}
