/*
 * Classifies a File as FOLDER if it is a directory, otherwise FILE.
 */
package com.norletor.iqplayer.share.fileexplorer

import java.io.File

enum class FileType {
    FILE,
    FOLDER;

    companion object{
        fun getFileType(file: File) = if(file.isDirectory) FOLDER else FILE
    }
}
