package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import java.io.FileNotFoundException

/** Loading the file on the first try did not work, but it worked on the second try. */
class NotebookFileNotFoundOnFirstTryFoundOnSecond(val fileNotFoundException: FileNotFoundException) :
    Exception()
