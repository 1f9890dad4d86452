/*
 * Marks a service method whose requests isSigningRequired reports as needing a signature.
 */
package com.zentarix.sdk.network.service.annotation

@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
annotation class ZentarixSignedRequest
