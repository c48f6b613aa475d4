/*
 * Stores one lesson state in the given SharedPreferences under fixed keys and rebuilds it on read.
 * write() joins the type's content authority and the relative path into one stored URI string, and
 * read() splits it back by prefix, so the type has no key of its own. Each optional field maps to
 * a key that is either set or removed. clear() removes all six keys, and
 * clearReopenOnActivityStart() only changes the flag of a record that already has one.
 */
package com.norletor.iqplayer.persistentlessonstate

import android.content.SharedPreferences
import androidx.core.content.edit
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID

private const val DOCUMENT_PATH = "DocumentStatePath"
private const val DOCUMENT_ID = "DocumentStateId"
private const val DOCUMENT_CURRENT_PAGE = "DocumentStateCurrentPage"
private const val DOCUMENT_REOPEN_ON_ACTIVITY_START = "DocumentStateReopenOnActivityStart"
private const val DOCUMENT_CHECKSUM = "DocumentStateChecksum"
private const val DOCUMENT_UUID_PROVIDER_STATE = "DocumentStateUuidProviderState"

class PersistentLessonStateManagerImpl(private val sharedPreferences: SharedPreferences) :
    PersistentLessonStateManager {

    override fun read(): PersistentLessonState? {
        // Without a stored path no state exists, whatever other keys remain.
        val path = sharedPreferences.getString(DOCUMENT_PATH, null) ?: return null

        // A path with neither known prefix makes read() return null even when the other keys are
        // set.
        val providerType = when {
            path.startsWith("content://vnd.smart.notebookplayer.local") -> PersistentLessonType.Local
            path.startsWith("content://vnd.smart.notebookplayer.cs") -> PersistentLessonType.Cloud
            else -> return null
        }

        val providerAuthority = when (providerType) {
            PersistentLessonType.Local -> "content://vnd.smart.notebookplayer.local"
            PersistentLessonType.Cloud -> "content://vnd.smart.notebookplayer.cs"
        }

        val pathWithoutProviderAuthority = path.removePrefix("$providerAuthority/")

        // Unparsable or missing ids are treated as absent
        val lessonId = runCatching {
            UUID.fromString(sharedPreferences.getString(DOCUMENT_ID, ""))
        }.getOrNull()
        val currentPage = runCatching {
            UUID.fromString(sharedPreferences.getString(DOCUMENT_CURRENT_PAGE, ""))
        }.getOrNull()
        // An absent flag reads as false.
        val reopenOnActivityStart = sharedPreferences.getBoolean(DOCUMENT_REOPEN_ON_ACTIVITY_START, false)
        val checksum = sharedPreferences.getString(DOCUMENT_CHECKSUM, null)
        val uuidProviderState = sharedPreferences.getString(DOCUMENT_UUID_PROVIDER_STATE, null)

        return PersistentLessonState(
            providerType,
            pathWithoutProviderAuthority,
            lessonId,
            reopenOnActivityStart,
            currentPage,
            checksum,
            uuidProviderState
        )
    }

    /**
     * clear() runs even when read() returned null, so a record with an unrecognised path is
     * dropped as well.
     */
    override fun readAndClear(): PersistentLessonState? {
        val persistentLessonState = read()
        clear()
        return persistentLessonState
    }

    override fun write(state: PersistentLessonState) {
        // Null optional fields remove the value stored under that key, so no earlier value
        // survives this write.
        sharedPreferences.edit {
            // These two prefixes must match the ones read() tests, or stored paths would no longer
            // map back to a type.
            val authority = when (state.type) {
                PersistentLessonType.Local -> "content://vnd.smart.notebookplayer.local"
                PersistentLessonType.Cloud -> "content://vnd.smart.notebookplayer.cs"
            }

            // All puts and removes in this block are applied together when the edit block ends.
            putString(DOCUMENT_PATH, "$authority/${state.path}")


            state.lessonId?.let {
                // read() parses this text back with UUID.fromString.
                putString(DOCUMENT_ID, it.toLowerCaseString())
            } ?: remove(DOCUMENT_ID)

            putBoolean(DOCUMENT_REOPEN_ON_ACTIVITY_START, state.reopenOnActivityStart)

            state.currentPage?.let {
                putString(DOCUMENT_CURRENT_PAGE, it.toLowerCaseString())
            } ?: remove(DOCUMENT_CURRENT_PAGE)

            state.checksum?.let {
                putString(DOCUMENT_CHECKSUM, it)
            } ?: remove(DOCUMENT_CHECKSUM)

            state.uuidProviderState?.let {
                putString(DOCUMENT_UUID_PROVIDER_STATE, it)
            } ?: remove(DOCUMENT_UUID_PROVIDER_STATE)
        }
    }

    override fun clear() {
        sharedPreferences.edit {
            remove(DOCUMENT_PATH)
            remove(DOCUMENT_ID)
            remove(DOCUMENT_CURRENT_PAGE)
            remove(DOCUMENT_REOPEN_ON_ACTIVITY_START)
            remove(DOCUMENT_CHECKSUM)
            remove(DOCUMENT_UUID_PROVIDER_STATE)
        }
    }

    override fun clearReopenOnActivityStart() {
        // Skips writing when no flag is stored, so a cleared state does not regain a lone flag
        // key.
        if (!sharedPreferences.contains(DOCUMENT_REOPEN_ON_ACTIVITY_START)) {
            return
        }

        sharedPreferences.edit {
            putBoolean(DOCUMENT_REOPEN_ON_ACTIVITY_START, false)
        }
    }

}
