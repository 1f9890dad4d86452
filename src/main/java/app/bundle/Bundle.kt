/*
 * Builds an Android Bundle from key/value pairs, choosing the typed put method for each value by
 * its runtime type. The order of the type checks matters: more specific types are tested before
 * broader ones they also match, such as Bundle before Parcelable and arrays before Serializable. A
 * value of an unsupported type, or a binder or size value on an older API level, throws
 * IllegalArgumentException.
 */
package app.bundle

import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import kotlin.Pair
import java.io.Serializable

/**
 * Pairs are written in order, so a repeated key keeps the last value. For example, bundleOf("a" to
 * 1, "b" to arrayOf("x")) stores an Int under "a" and a String array under "b".
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
    // Sizes the Bundle's initial capacity to the number of pairs.
    val bundle = Bundle(pairs.size)

    for ((key, value) in pairs) {
        when (value) {
            // A null value is stored as a null String, so the key is present and maps to null.
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is Array<*> -> {
                // Picks the branch from the array's runtime element class, not its contents. An
                // arrayOf<Any>("x") has element class Object, matches no branch and throws.
                val valueType = value.javaClass.componentType
                when {
                    Parcelable::class.java.isAssignableFrom(valueType) -> {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putParcelableArray(key, value as Array<Parcelable>)
                    }
                    // String arrays are tested before CharSequence arrays so they get
                    // putStringArray.
                    String::class.java.isAssignableFrom(valueType) -> {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(valueType) -> {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // The whole array is stored as one Serializable value.
                    Serializable::class.java.isAssignableFrom(valueType) -> {
                        bundle.putSerializable(key, value as Serializable)
                    }
                    else -> {
                        val valueTypeCanonicalName = valueType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueTypeCanonicalName for key \"$key\""
                        )
                    }
                }
            }
            is Serializable -> bundle.putSerializable(key, value)
            else -> {
                // Binder and size values are only supported from the API level that introduced them
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && value is IBinder) {
                    bundle.putBinder(key, value)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && value is Size) {
                    bundle.putSize(key, value)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && value is SizeF) {
                    bundle.putSizeF(key, value)
                } else {
                    throw IllegalArgumentException(
                        "Illegal value type ${value.javaClass.canonicalName} for key \"$key\""
                    )
                }
            }
        }
    }

    // Boxed primitives and arrays are Serializable too, which is why they are matched before the
    // general Serializable branch.
    return bundle
}
