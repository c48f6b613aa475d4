/*
 * Shows the no-network panel whenever not all smart services are connected, and chooses its
 * message and Wi-Fi button from two connectivity flows in the view model. `bind` calls
 * `super.bind` before anything else, because every later step reads `viewModel`. It then wires
 * three things: root visibility, the combined network and web-services state, and the Wi-Fi button
 * click. When the network is up, the message also depends on the realtime messaging session, which
 * is awaited inside the collector.
 */
package com.norletor.notebookplayer.classpanel.server.ui.nonetworkpanel

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelNoNetworkViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

class NoNetworkPanelUI(
    lifecycleOwner: LifecycleOwner,
    private val binding: ClassPanelNoNetworkViewBinding
) : LateBindingLifecycleUI<NoNetworkPanelViewModel>(lifecycleOwner) {

    private val context = binding.root.context

    override fun bind(s: CoroutineScope, vm: NoNetworkPanelViewModel) {
        super.bind(s, vm)

        bind(viewModel.activeNetworkUseCase.areAllSmartServicesConnected) {
            // Negated, so the panel is visible only while services are disconnected: `false`
            // becomes `!false`, which is `VISIBLE`, and `true` becomes `GONE`.
            binding.root.visibility = (!it).toVisibleOrGone()
        }

        bindToWebServicesState()

        binding.classPanelNoNetworkWifiButton.setOnClickListener {
            viewModel.launchWiFiSettings()
        }
    }

    private fun bindToWebServicesState() {
        val isNetworkConnected = viewModel.activeNetworkUseCase.isNetworkConnected
        val areAllSmartServicesConnected = viewModel.activeNetworkUseCase.areAllSmartServicesConnected

        bind(
            combine(
                isNetworkConnected,
                areAllSmartServicesConnected
            ) { isNetworkConnected, webServicesConnected ->
                Pair(isNetworkConnected, webServicesConnected)
            }
        ) {
            // `first` holds the network state and `second` holds the web-services state, following
            // the order of the `combine` arguments.
            val webServicesDisconnected = it.second.not()
            val networkDisconnected = it.first.not()

            // A network outage takes priority, so it shows the Wi-Fi button and the no-network
            // hint whatever the web-services state is.
            if (networkDisconnected) {
                binding.classPanelNoNetworkWifiButton.visibility = View.VISIBLE
                binding.classPanelNoNetworkDescription.text =
                    context.getString(R.string.class_panel_no_network_hint)
            } else {

                // The collector suspends here until the session is available, so these views
                // update only after that.
                val realtimeMessaging = viewModel.realtimeMessagingSession.await()
                // The discontinued flag is checked first, so it wins over a web-services outage.
                // If neither branch matches, the views keep their previous text and visibility.
                when {
                    realtimeMessaging.isFirebaseDiscontinued -> {
                        binding.classPanelNoNetworkWifiButton.visibility = View.GONE
                        binding.classPanelNoNetworkDescription.text =
                            context.getString(R.string.class_panel_web_services_error_firebase_discontinued)
                    }
                    webServicesDisconnected -> {
                        binding.classPanelNoNetworkWifiButton.visibility = View.GONE
                        binding.classPanelNoNetworkDescription.text =
                            context.getString(R.string.class_panel_no_web_services_hint)
                    }
                }
            }

        }
    }
}
