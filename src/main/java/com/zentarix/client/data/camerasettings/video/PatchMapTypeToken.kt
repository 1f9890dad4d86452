/*
 * Gson type token for a map with string keys and nullable values, used to decode stored patches.
 */
package com.zentarix.client.data.camerasettings.video

import com.google.gson.reflect.TypeToken

internal class PatchMapTypeToken : TypeToken<Map<String, Any?>>()
