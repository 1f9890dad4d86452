/*
 * Callback contract that receives a single integer code when invoked.
 */
package callbacks;

public interface IntCallback {
	void onCode(int code);
}
