/*
 * add only collects query parameters, and nothing becomes a Uri until build runs. Each build reads
 * the web prefix and the current token again. The parameters come first, in the order they were
 * added. The access token parameter is appended last, and only when the SDK holds a token.
 */
package deeplink

import android.content.Context
import android.net.Uri
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.WebUrls
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

/**
 * A link to a page of the web account: the web prefix ([WebUrls]) and a path, then the given
 * query parameters and the user's access token, so that the page opens signed in.
 */
class DeepLinkBuilder(private val context: Context, private val path: String) {

    /**
     * A LinkedHashMap keeps the order of first insertion; adding the same key again keeps its
     * place and takes the later value.
     */
    private val parameters = LinkedHashMap<String, String>()

    /** A null value adds nothing. */
    fun add(key: String, value: String?): DeepLinkBuilder {
        if (value != null) parameters[key] = value
        return this
    }

    fun build(): Uri {
        val builder = Uri.parse(WebUrls.getWebUrlPrefix(context) + path).buildUpon()
        parameters.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        getAccessToken(context.getNetworkSdk())?.let {
            builder.appendQueryParameter(RawAccessToken.ACCESS_TOKEN_PARAM, it)
        }
        return builder.build()
    }

    /**
     * Each call builds a fresh Uri, including the token when one is held.
     */
    override fun toString(): String = build().toString()

    companion object {
        /** The id of the token the SDK holds, null while signed out. */
        @JvmStatic
        fun getAccessToken(sdk: ZentarixNetworkSdk): String? = sdk.getAccessToken()?.id
    }
}
