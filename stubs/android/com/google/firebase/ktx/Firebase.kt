package com.google.firebase.ktx

/** Stand-in for Firebase's Kotlin entry point; the services hang extension properties on it. */
object Firebase
