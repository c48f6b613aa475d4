// A stand-in for the board's sign-in service (the command service's SmartIdBoardClientService, bound
// through ISmartIdBoardClientService), which can't be had here: it signs no one in, it answers for one
// account that is signed in already, with a token made from its id. The run command registers it before
// App.onCreate when the platform setting `smartid.account` names an account; a test registers it itself.
package com.norletor.smartid.standin

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.norletor.smartid.IAsyncListener
import com.norletor.smartid.ISmartIdBoardClientService
import org.robolectric.Shadows.shadowOf

class BoardSignInStandIn(private val accountId: String) : ISmartIdBoardClientService.Stub() {
    override fun getAccessToken(listener: IAsyncListener) = listener.onSuccess("$accountId-token")
    override fun refreshAccessToken(attemptedAccessToken: String?, listener: IAsyncListener) = listener.onSuccess("$accountId-token")
    override fun getAccountId(listener: IAsyncListener) = listener.onSuccess(accountId)
    override fun getKId(listener: IAsyncListener) = listener.onError("none")
    override fun getPrivateKey(listener: IAsyncListener) = listener.onError("none")
    override fun deleteAccount(listener: IAsyncListener) = listener.onError("none")
    override fun resetAccount() = Unit
    override fun invalidateAndDeleteAccount() = Unit
    override fun getDebugDisplayProperties(): Bundle = Bundle()

    companion object {
        val component = ComponentName("com.norletor.commandservice", "com.norletor.smartid.client.SmartIdBoardClientService")

        /** Puts the service for [accountId] on the board, where the app looks it up and binds it. */
        fun register(app: Application, accountId: String) {
            shadowOf(app.packageManager).addServiceIfNotPresent(component)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent().setComponent(component), component, BoardSignInStandIn(accountId)
            )
        }
    }
}
