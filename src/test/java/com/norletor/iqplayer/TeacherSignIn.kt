package com.norletor.iqplayer

import android.os.Bundle
import com.norletor.smartid.IAsyncListener
import com.norletor.smartid.ISmartIdBoardClientService

/** The board's sign-in service, as a signed-in teacher's board answers it. */
class TeacherSignIn : ISmartIdBoardClientService.Stub() {
    override fun getAccessToken(listener: IAsyncListener) = listener.onSuccess("teacher-token")
    override fun refreshAccessToken(attemptedAccessToken: String?, listener: IAsyncListener) = listener.onSuccess("teacher-token")
    override fun getAccountId(listener: IAsyncListener) = listener.onSuccess("teacher")
    override fun getKId(listener: IAsyncListener) = listener.onError("none")
    override fun getPrivateKey(listener: IAsyncListener) = listener.onError("none")
    override fun deleteAccount(listener: IAsyncListener) = listener.onError("none")
    override fun resetAccount() = Unit
    override fun invalidateAndDeleteAccount() = Unit
    override fun getDebugDisplayProperties(): Bundle = Bundle()
}
