/*
 * Repairs acetate IDs in a notebook file without touching the original until the repair succeeds.
 * The file is copied into a "repair" subfolder of the working directory and repaired there. It is
 * copied back over the original with overwrite only when the repair reports success.
 */
package com.norletor.iqplayer

import com.norletor.bindings.notebookdocument.AcetateIdRepair
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import java.io.File
import timber.log.Timber

fun repairAcetateIds(
        notebookFilePath: String,
        workingDirectoryPath: String,
        fileHelper: FileHelper
) {
    // Files already marked as repaired return before any copying.
    if (AcetateIdRepair.isRepaired(notebookFilePath)) {
        Timber.d("Acetate File Repair: File marked as already repaired.")
        return
    }
    try {
        val workingDirectory = File(workingDirectoryPath, "repair")
        workingDirectory.mkdirs()
        val workingNotebookFile = File(workingDirectory, WORKING_FILE_NAME)
        fileHelper.copyFile(notebookFilePath, workingNotebookFile.path)
        val repairSuccessful = AcetateIdRepair.repair(workingNotebookFile.path, workingDirectory.path)
        if (repairSuccessful) {
            Timber.d("Acetate File Repair: Repair successful. Replacing original notebook file.")
            fileHelper.copyFile(workingNotebookFile.path, notebookFilePath, true)
        } else {
            Timber.d("Acetate File Repair: Repair failed.")
        }
        // This runs after both outcomes, but an exception thrown earlier skips it.
        workingDirectory.deleteRecursively()
    } catch (e: Exception) {
        Timber.e(e, "Acetate File Repair")
    }
}

private const val WORKING_FILE_NAME = "working.notebook"
