/*
 * Extension overloads that let Kotlin callers omit the trailing selection, sort and cancellation
 * arguments, which default to null. Each body calls the ContentResolver member method of the same
 * name, because a member wins over an extension with the same signature.
 */
package app.interop

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal

fun ContentResolver.query(uri: Uri, projection: Array<String>? = null, selection: String? = null, selectionArgs: Array<String>? = null, sortOrder: String? = null, cancellationSignal: CancellationSignal? = null):
        Cursor? = query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal)

fun ContentResolver.update(uri: Uri, values: ContentValues, selection: String? = null, selectionArgs: Array<String>? = null):
        Int = update(uri, values, selection, selectionArgs)

fun ContentResolver.delete(uri: Uri, selection: String? = null, selectionArgs: Array<String>? = null):
        Int = delete(uri, selection, selectionArgs)
