/*
 * Supplies the class name and a spaced-out class code, plus a loading flag that the first code
 * clears.
 */
package com.norletor.notebookplayer.classpanel.server.ui.classinfo

import com.norletor.commonplayer.util.kotlin.shareReplayAndLogErrorIn
import com.norletor.notebookplayer.classpanel.server.domain.BoardSettingsUseCase
import com.norletor.notebookplayer.classpanel.server.wmb.ClassCodesProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class ClassInfoViewModel(
    scope: CoroutineScope,
    private val boardSettingsUseCase: BoardSettingsUseCase,
    classCodesProvider: ClassCodesProvider
) {
    /**
     * The first emitted code sets this to false, and nothing sets it back to true.
     */
    private val _isClassCodeLoading = MutableStateFlow(true)
    val isClassCodeLoading: Flow<Boolean> = _isClassCodeLoading

    /**
     * onEach runs before map, so the flag clears before the code is formatted.
     */
    val classCode = classCodesProvider.classCodes
        .onEach { _isClassCodeLoading.value = false}
        .map { formatClassCode(it) }
        .shareReplayAndLogErrorIn(scope)

    /**
     * A getter, so the board name is fetched again on every read.
     */
    val className get() = boardSettingsUseCase.getBoardName()

    // Splits the code into groups of three characters separated by spaces; the last group keeps up to four.
    private fun formatClassCode(code: String): String {
        var result = code

        // Example: "ABCDEFGH" gives "ABC" plus the result for "DEFGH", which is "DEF GH", so the
        // output is "ABC DEF GH"; codes of four or fewer characters come back unchanged.
        if (code.length > 4) {
            val firstPart: String = code.substring(0, 3)
            val secondPart: String = formatClassCode(code.substring(3))
            result = "$firstPart $secondPart"
        }

        return result
    }
}
