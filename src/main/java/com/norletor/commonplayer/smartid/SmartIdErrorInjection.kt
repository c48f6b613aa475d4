package com.norletor.commonplayer.smartid

import com.norletor.commonplayer.developer.ErrorInjection
import java.util.concurrent.atomic.AtomicReference

/**
 * Both references start out null; AtomicReference lets one thread set an injection while another
 * thread reads it.
 */
internal object SmartIdErrorInjection {
    // For developer use to make SmartId give an error instead of returning a account id
    val accountIdErrorInjection: AtomicReference<ErrorInjection?> = AtomicReference()

    // For developer use to make SmartId give an error instead of returning a JWT
    val accessTokenErrorInjection: AtomicReference<ErrorInjection?> = AtomicReference()
}
