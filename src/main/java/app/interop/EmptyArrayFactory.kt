/*
 * Always returns null, so mergeSources passes its shared values array unchanged.
 */
package app.interop

internal object EmptyArrayFactory: ()->Array<Any?>? {
    override fun invoke(): Array<Any?>? = null
}
