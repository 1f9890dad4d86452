package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

/** Stand-in for the Cloud Messaging KTX accessor (see FirebaseMessaging). */
val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
