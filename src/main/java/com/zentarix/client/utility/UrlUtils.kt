package com.zentarix.client.utility

/** app.text.UrlUtils, under the package some callers import it from. */
typealias UrlUtils = app.text.UrlUtils
