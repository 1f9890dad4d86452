package app.livedata

import android.content.Context
import androidx.annotation.StringRes

/**
 * Resolves through the application context, not an activity's configuration.
 */
class StringResources(private val applicationContext: Context) {

  /**
   * Получаем строку по ресурсу
   */
  fun getString(@StringRes stringResId: Int): String {
    return applicationContext.resources.getString(stringResId)
  }

  /**
   * Получаем строку по ресурсу через [loadString]
   */
  fun stringOf(@StringRes stringResId: Int): String {
    // stringOf and loadString return the same as getString with the same arguments.
    return loadString(stringResId)
  }

  /**
   * Получаем локализованные строки с аргументами
   */
  fun getString(@StringRes stringResId: Int, vararg formatArgs: Any?): String {
    // Arguments follow String.format rules; missing arguments throw at runtime.
    return applicationContext.resources.getString(stringResId, *formatArgs)
  }

  /**
   * Получаем строку по ресурсу
   */
  fun loadString(@StringRes stringResId: Int): String {
    return applicationContext.resources.getString(stringResId)
  }

  /**
   * Получаем локализованные строки с аргументами
   */
  fun loadString(@StringRes stringResId: Int, vararg formatArgs: Any?): String {
    return applicationContext.resources.getString(stringResId, *formatArgs)
  }
}
