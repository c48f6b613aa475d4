package com.norletor.bindings.magicmarker.internal.hwrservice

import com.norletor.commonframework.handwritingrecognition.service.IHWRCurrentLocaleListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

/** A locale to install, and what to complete when its install is done. */
internal class InstallRequest(val locale: String, val complete: CompletableDeferred<java.io.File>)

/** Passes each current locale on to a listener of the handwriting service. */
internal class CurrentLocaleCollector(private val listener: IHWRCurrentLocaleListener) : FlowCollector<String> {
    override suspend fun emit(value: String) = listener.onChange(value)
}

/** Stops a current-locale listener by cancelling the job that feeds it. */
internal class CurrentLocaleListenerHandler(private val job: Job) : IHWRListenerHandler.Stub() {
    override fun cancel() = job.cancel()
}
