/*
 * Marks a service method as public: no auth is required and no credentials are attached.
 */
package com.zentarix.sdk.network.service.annotation

@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
annotation class ZentarixPublicAccess
