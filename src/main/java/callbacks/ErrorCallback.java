/*
 * Error callback contract; the nested NoOp implementation ignores every error.
 */
package callbacks;

public interface ErrorCallback {
	void onError(Exception e);

	class NoOp implements ErrorCallback {
		@Override
		public void onError(Exception e) {
		}
	}
}
