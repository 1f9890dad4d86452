/*
 * Extension on AppComponent returning the global FirebaseMessaging singleton instance.
 */
package app.messaging

import com.google.firebase.messaging.FirebaseMessaging
import s5.AppComponent

fun AppComponent.getFirebaseMessaging(): FirebaseMessaging {
    return FirebaseMessaging.getInstance()
}
