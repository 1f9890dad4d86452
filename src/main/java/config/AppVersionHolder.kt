package config

/** The holder of the app's version (named "AppVersionHolder" in Koin), under the name some callers give it. */
typealias AppVersionHolder<T> = app.device.PropertyHolder<T>
