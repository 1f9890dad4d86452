/*
 * Records a renewal analytics event, then builds a renewal deep link from the expiration URL id
 * extra of the current screen's intent and opens it with an ACTION_VIEW intent.
 */
package app.subscription

import android.content.Intent
import android.net.Uri
import com.zentarix.client.features.router.RouteController
import deeplink.DeepLinkBuilder
import app.analytics.event.AnalyticsEvent

private const val extraExpirationUrlId = "expiration_url_id"
private const val deeplinkPathSubscriptionRenewal = "my-subscription-renew"

fun RouteController.openRenewalPage() {
    statusStore.trackEvent(AnalyticsEvent.Subscription.RENEW)
    // This reads the receiver's intent, because the local intent below is declared later and does
    // not shadow it yet.
    val expirationUrlId = intent.getStringExtra(extraExpirationUrlId)
    val renewUrl = DeepLinkBuilder(applicationContext, deeplinkPathSubscriptionRenewal)
        .add("subscription-renew", expirationUrlId)
        .toString()
    val uri = Uri.parse(renewUrl)
    val intent = Intent(Intent.ACTION_VIEW, uri)
    startActivity(intent)
}
