/*
 * Marks a service method whose requests get credentials in the Authorization header.
 */
package com.zentarix.sdk.network.service.annotation

@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
annotation class AuthorizedStaticContent
