// A stand-in for the native whiteboard engine's notebook id repair, which can't be had here. A
// notebook needs repair when two elements of its page SVGs share an xml:id (as annotations copied
// between acetate layers can); repair gives each later duplicate a fresh id of the same prefix.
package com.norletor.bindings.notebookdocument

import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

object AcetateIdRepair {
    private val ID = Regex("xml:id=\"([^\"]*)\"")

    private fun pages(zip: ZipFile) = zip.entries().asSequence().filter { it.name.endsWith(".svg") }.toList()

    /** Whether no two elements of the notebook's pages share an id. */
    @JvmStatic
    fun isRepaired(notebookFilePath: String): Boolean = try {
        ZipFile(notebookFilePath).use { zip ->
            val ids = pages(zip).flatMap { entry -> ID.findAll(zip.getInputStream(entry).reader().readText()).map { it.groupValues[1] } }
            ids.size == ids.toSet().size
        }
    } catch (e: Exception) {
        false
    }

    /** Rewrites the notebook with unique ids; false when it cannot be read or written. */
    @JvmStatic
    fun repair(notebookFilePath: String, workingDirectoryPath: String): Boolean = try {
        val file = File(notebookFilePath)
        val repaired = File(workingDirectoryPath, "repaired.notebook")
        val seen = HashSet<String>()
        ZipFile(file).use { zip ->
            ZipOutputStream(repaired.outputStream()).use { out ->
                for (entry in zip.entries()) {
                    out.putNextEntry(ZipEntry(entry.name))
                    if (entry.name.endsWith(".svg")) {
                        val text = zip.getInputStream(entry).reader().readText()
                        val fixed = ID.replace(text) { match ->
                            val id = match.groupValues[1]
                            if (seen.add(id)) match.value
                            else "xml:id=\"${id.substringBefore('.', "")}${if ('.' in id) "." else ""}${UUID.randomUUID().toString().uppercase()}\"".also {
                                seen += it.removePrefix("xml:id=\"").removeSuffix("\"")
                            }
                        }
                        out.write(fixed.toByteArray())
                    } else {
                        zip.getInputStream(entry).use { it.copyTo(out) }
                    }
                    out.closeEntry()
                }
            }
        }
        repaired.copyTo(file, overwrite = true)
        repaired.delete()
        true
    } catch (e: Exception) {
        false
    }
}
