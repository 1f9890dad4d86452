/*
 * Forwards each lookup to KoinJavaComponent, so resolution follows the definitions of the global
 * Koin instance and fails as Koin does when none matches.
 */
package locator

import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent

/**
 * Static access to the global Koin container for code that is not a KoinComponent (mostly Java).
 * The network SDK lookups get(owner)/from(owner) are in ServiceLocatorNetworkSdk.kt.
 */
object ServiceLocator {

    @JvmStatic
    fun <T : Any> get(type: Class<T>): T = KoinJavaComponent.get(type)

    @JvmStatic
    fun <T : Any> getNamed(type: Class<T>, qualifier: Qualifier): T = KoinJavaComponent.get(type, qualifier)

    /**
     * getWithTag and getLazy are plain aliases of getNamed and lazy.
     */
    @JvmStatic
    fun <T : Any> getWithTag(type: Class<T>, qualifier: Qualifier): T = getNamed(type, qualifier)

    /** Resolved on first use of the returned Lazy. */
    @JvmStatic
    fun <T : Any> lazy(type: Class<T>): Lazy<T> = KoinJavaComponent.inject(type)

    @JvmStatic
    fun <T : Any> getLazy(type: Class<T>): Lazy<T> = lazy(type)
}
