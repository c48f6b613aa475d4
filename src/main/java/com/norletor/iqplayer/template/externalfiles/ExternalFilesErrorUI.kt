/*
 * Shows a warning banner when opening or importing an external file fails. Each public method
 * loads its own string resource and passes it to one shared routine. That routine sets the
 * message, makes OK hide the banner, and shows it.
 */
package com.norletor.iqplayer.template.externalfiles

import android.content.res.Resources
import com.norletor.commonplayer.view.setGone
import com.norletor.commonplayer.view.setVisible
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.CommonWarningNotificationBinding

class ExternalFilesErrorUI(
    private val binding: CommonWarningNotificationBinding,
    private val resources: Resources
) {
    fun showOpenExternalFileError() {
        val errorMessage = resources.getString(R.string.workspace_file_open_failure)
        showExternalFileError(errorMessage)
    }

    fun showImportExternalFileError() {
        val errorMessage = resources.getString(R.string.workspace_file_import_failure)
        showExternalFileError(errorMessage)
    }

    private fun showExternalFileError(message: String) {
        binding.commonWarningNotificationMessage.text = message
        // Setting the listener replaces any earlier one, so repeated errors do not stack click
        // handlers.
        binding.commonWarningNotificationOk.setOnClickListener {
            binding.root.setGone()
        }
        binding.root.setVisible()
    }
}
