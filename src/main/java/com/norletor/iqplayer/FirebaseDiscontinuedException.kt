/*
 * Marks web-service calls that relied on Firebase, which is no longer available.
 */
package com.norletor.iqplayer

class FirebaseDiscontinuedException : WebServicesException("Firebase is discontinued")
