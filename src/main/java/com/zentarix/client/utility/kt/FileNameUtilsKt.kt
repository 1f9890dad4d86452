@file:JvmName("FileNameUtilsKt")

package com.zentarix.client.utility.kt

import java.io.File

/** The last path segment without its extension: "/a/b/clip.mp4" gives "clip". */
fun nameWithoutExtension(path: String): String = File(path).nameWithoutExtension

/** The last path segment: "/a/b/clip.mp4" gives "clip.mp4". */
fun fileName(path: String): String = File(path).name
