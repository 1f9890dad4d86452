package app.device

import android.content.Context
import android.os.Environment
import java.io.File

internal class LogDirHolder(
    applicationContext: Context
) : PropertyHolder<File?>(resolveLogDir(applicationContext)) {

    private companion object {
        // External "logs" directory, or null when it is missing or its storage is not mounted
        private fun resolveLogDir(applicationContext: Context): File? {
            // Null when external storage is unavailable; the state check also rejects read-only or
            // unmounted media.
            val logDir = applicationContext.getExternalFilesDir("logs")
            return if (logDir == null) null
            else if (Environment.getExternalStorageState(logDir) == Environment.MEDIA_MOUNTED) logDir
            else null
        }
    }
}
