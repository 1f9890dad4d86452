/*
 * Formats temperatures held in Celsius as strings with a C or F unit letter, taking the scale from
 * AppSettings or from an argument. The companion holds the conversion formulas and a check of
 * which locales default to Fahrenheit.
 */
package com.zentarix.client.model

import android.content.Context
import com.extcam.cameraviewer.R
import java.util.Locale

class TemperatureScale(
    private val applicationContext: Context
) {

    /**
     * Reads the setting on every call, so a changed scale shows up at once.
     */
    fun getTemperatureString(valueInCelsius: Int): String {
        return getCelsiusTemperatureString(
            valueInCelsius,
            AppSettings.isTemperatureScaleFahrenheit(applicationContext)
        )
    }

    fun getTemperatureString(valueInCelsius: Float): String {
        return getCelsiusTemperatureString(
            valueInCelsius,
            AppSettings.isTemperatureScaleFahrenheit(applicationContext)
        )
    }

    /**
     * Converts with rounding when Fahrenheit is wanted, e.g. 21 °C becomes 69.8 and then 70 F.
     */
    fun getCelsiusTemperatureString(valueInCelsius: Int, inFahrenheit: Boolean): String {
        return String.format(
            applicationContext.getString(R.string.vPlayer_txtTemperatureTemplate),
            if (inFahrenheit) celsiusToFahrenheit(valueInCelsius) else valueInCelsius,
            if (inFahrenheit) "F" else "C"
        )
    }

    /**
     * Prints value unchanged; only the unit letter follows inFahrenheit, so the caller must pass a
     * value already in that scale.
     */
    fun getTemperatureString(value: Int, inFahrenheit: Boolean): String {
        return String.format(
            applicationContext.getString(R.string.vPlayer_txtTemperatureTemplate),
            value,
            if (inFahrenheit) "F" else "C"
        )
    }

    /**
     * Uses the float template, and the Fahrenheit value is not rounded.
     */
    fun getCelsiusTemperatureString(valueInCelsius: Float, inFahrenheit: Boolean): String {
        return String.format(
            applicationContext.getString(R.string.vPlayer_txtTemperatureTemplate_float),
            if (inFahrenheit) celsiusToFahrenheitF(valueInCelsius) else valueInCelsius,
            if (inFahrenheit) "F" else "C"
        )
    }

    companion object {
        /**
         * Lower-case ISO country codes, matched against the locale's country after lower-casing
         * it.
         */
        private val fahrenheitCountryCodes = listOf("us", "bs", "bz", "ky", "pw", "as")

        /**
         * Methods convert Fahrenheit to Celsius and vise versa
         */
        @JvmStatic
        fun celsiusToFahrenheit(celsius: Int): Int {
            return Math.round(celsiusToFahrenheitF(celsius.toFloat()))
        }

        @JvmStatic
        fun fahrenheitToCelsius(fahrenheit: Float): Int {
            return Math.round(fahrenheitToCelsiusF(fahrenheit))
        }

        /**
         * Check if default locale uses the Fahrenheit scale or not
         */
        @JvmStatic
        val isDefaultFahrenheit: Boolean
            get() = isFahrenheitLocale(Locale.getDefault())

        /**
         * Check if passed locale uses the Fahrenheit scale or not
         */
        @JvmStatic
        fun isFahrenheitLocale(locale: Locale) =
            fahrenheitCountryCodes.contains(locale.country.lowercase(Locale.ROOT))

        @JvmStatic
        fun celsiusToFahrenheitF(celsius: Float): Float {
            // E.g. 100 gives 32 + 180 = 212.
            return 32 + celsius * 1.8f
        }

        @JvmStatic
        fun fahrenheitToCelsiusF(fahrenheit: Float): Float {
            // E.g. 212 gives 180 / 1.8 = 100.
            return (fahrenheit - 32) / 1.8f
        }
    }
}
