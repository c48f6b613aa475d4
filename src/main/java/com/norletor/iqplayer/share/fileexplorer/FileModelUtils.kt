package com.norletor.iqplayer.share.fileexplorer

import java.io.File
import timber.log.Timber

/**
 * Lists the direct children of path, dropping dot-prefixed names unless showHiddenFiles is set,
 * plus every name in either array below. A missing or unlistable path gives an empty list.
 */
fun getFilesFromPath(path: String, showHiddenFiles: Boolean = false, onlyFolders: Boolean = false): List<File>{

    val file = File(path)
    val returnedList = file.listFiles()?.run {
        //This filter will allow files and folders through which are not hidden
        filter { showHiddenFiles || !it.name.startsWith(".") }
            .filter { it.name !in FILES_TO_HIDE }
            .filter { it.name !in FILES_TO_SHOW_TESTING }
    }
        ?: run {
            Timber.d("file.listFiles() returned as null; returning emptyList()")
            return emptyList()
        }
    return if(onlyFolders) returnedList.filter { it.isDirectory }.toList() else returnedList.toList()
}

fun getFileModelsFromFiles(files: List<File>): List<FileModel>{
    return files.map { FileModel(
            path = it.path,
            fileType = FileType.getFileType(it),
            name = it.name,
            extension = it.extension,
            subFiles = it.listFiles()?.size ?: 0
    ) }
}

/**
 * Builds the direct subfolders of parentFileModel, matching by path to reuse entries already in
 * this list so their level, expansion and selection carry over.
 */
fun List<FileModel>.getFileModelsFromParentFileModel(parentFileModel: FileModel): List<FileModel>{
    //note that these fileModels will NOT be the same as the fileModels present in the "this" list
    val fileModelsFromParentFileModel = getFileModelsFromFiles(getFilesFromPath(parentFileModel.path, onlyFolders = true))
    val list = mutableListOf<FileModel>()
    for(fileModel in fileModelsFromParentFileModel){
        //When iterating on the sub files of the parent file, if a subfile already exists within
        //the original list, ensure that that subFile is inserted into the list instead of the
        //subFile constructed from the parent folder
        val subFileIfExists = checkAndReturnSubFileIfExistsElseNull(fileModel.path)
        if(subFileIfExists == null){
            //A null value for "subFileIfExists" will mean that a brand new subfile will need to
            //be created; as a result, we will need to create the level for that file. The only
            //time a non null "subFileIfExists" will appear is if fileModel was already an active
            //subFile in the list
            fileModel.level = parentFileModel.level + 1
            list.add(fileModel)
        }else{
            list.add(subFileIfExists)
        }
    }
    return list
}

private fun List<FileModel>.checkAndReturnSubFileIfExistsElseNull(path: String): FileModel? {
    return firstOrNull { it.path == path }
}

/**
 * Toggles the parent, found by path. If it is expanded, fileModelsToHandle are removed; otherwise
 * they go in right after it. The flag is set on the list's own entry, not on the argument.
 */
fun List<FileModel>.insertOrRemoveSubFiles(
        fileModelsToHandle: List<FileModel>,
        parentFileModel: FileModel
): List<FileModel> {
    Timber.d("insertOrRemoveSubFiles \"this\" value = ${this}")
    val parentFileIndex = getFileModelIndex(parentFileModel)
    if(parentFileIndex == -1){
        // An unknown parent leaves the list unchanged.
        Timber.e("parentFileIndex was unable to be determined from given FileModel: $parentFileModel")
        return this
    }
    return if (this[parentFileIndex].subFilesShown){
        //the removal functionality will already iterate over every fileModelsToHandle entry, so the
        //list preemptively returned from remove(...) will have the main logic necessary here
        this[parentFileIndex].subFilesShown = false
        remove(fileModelsToHandle)
    } else {
        this[parentFileIndex].subFilesShown = true
        insert(fileModelsToHandle, parentFileIndex)
    }
}

private fun List<FileModel>.getFileModelIndex(fileModel: FileModel): Int{
    for(index in this.indices){
        if(this[index].path == fileModel.path) return index
    }
    return -1
}

//Works on this list in place; expanded subfolders have their own subfiles removed as well
private fun List<FileModel>.remove(files: List<FileModel>): MutableList<FileModel>{
    var workingList = this as MutableList<FileModel>
    files.forEach {
        // An expanded child has its own subfolders collapsed first, so its descendants leave the
        // list before it does.
        if(it.subFilesShown){
            workingList = workingList.remove(workingList.getFileModelsFromParentFileModel(it))
        }
        workingList.remove(it)
    }
    return workingList
}

//Works on this list in place, adding the files right after the parent file
private fun List<FileModel>.insert(files: List<FileModel>, parentFileIndex: Int): MutableList<FileModel>{
    val workingList = this as MutableList<FileModel>
    // Children keep their order right after the parent. A parent at index 3 with two children puts
    // them at 4 and 5.
    var currentIndex = parentFileIndex + 1
    files.forEach {
        workingList.add(currentIndex, it)
        currentIndex++
    }
    return workingList
}

//Files to not include in the list
private val FILES_TO_HIDE = arrayOf(
    "Music",
    "Podcasts",
    "Ringtones",
    "Alarms",
    "Notifications",
    "Movies",
    "DCIM",
    "SMART",
    "PickerInfo.txt",
    "IPC",
    "Documents",
    "Fonts",
    "tmp",
    "Audiobooks",

)

//Further files left out of the list
private val FILES_TO_SHOW_TESTING = arrayOf(
    "Pictures",
    "Android",
)
