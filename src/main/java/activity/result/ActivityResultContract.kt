package activity.result

import android.content.Context
import android.content.Intent

/**
 * An abstract definition of a request to a specific activity: maps the input type into an
 * [Intent] that starts the activity and converts the activity's result into the output type.
 *
 * @param <I> input type
 * @param <O> output type
 */
abstract class ActivityResultContract<I, O> {
    /**
     * Wraps the synchronous output so a null value of O stays distinct from the null return
     * meaning "start the activity".
     */
    class Result<T>(val value: T)

    /**
     * Create an intent that can be used to start the activity for the given input.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Returns a result that is available without starting the activity, or null if the
     * activity has to be started.
     */
    open fun getSynchronousResult(
        context: Context,
        input: I
    ): Result<O>? {
        // By default every input needs the activity to be launched.
        return null
    }

    /**
     * Convert the result code and intent returned by the activity to the
     * output type.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
