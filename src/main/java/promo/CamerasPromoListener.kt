package promo

/**
 * What the cameras promo page tells its host: the web client reports through it, the promo
 * fragment implements it.
 */
interface CamerasPromoListener {

    /** The page failed to load: show the offline state or load it again. */
    fun refreshNetworkState()

    /** The page finished loading. */
    fun hideProgressBar()

    /** The page asked to add a camera. */
    fun navigateToPaywall()

    /** The page links outside the promo: open [url] in the browser. */
    fun openUrl(url: String)
}
