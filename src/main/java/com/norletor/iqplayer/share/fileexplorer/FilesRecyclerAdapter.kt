/*
 * Shows FileModel rows in a RecyclerView as an indented tree. Each row is padded by its level and
 * highlighted when selected, and a folder gets an arrow only when it holds a visible subfolder.
 * Clicks and long clicks turn the holder's position back into a FileModel and pass it to optional
 * callbacks. setItems replaces the whole list and rebinds every row, so callers hand over the full
 * updated tree each time.
 */
package com.norletor.iqplayer.share.fileexplorer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.SharePanelFileExplorerFolderRecyclerItemBinding

class FilesRecyclerAdapter: RecyclerView.Adapter<FilesRecyclerAdapter.ViewHolder>() {

    /**
     * Holds the adapter's own list, but the FileModel objects are shared with the caller, so
     * changes to their var fields appear on the next bind.
     */
    private var filesList: MutableList<FileModel> = mutableListOf()
    var onItemClickListener: ((FileModel)-> Unit)? = null
    var onItemLongClickListener: ((FileModel)-> Unit)? = null

    inner class ViewHolder(private val itemBinding: SharePanelFileExplorerFolderRecyclerItemBinding):  RecyclerView.ViewHolder(itemBinding.root), View.OnClickListener, View.OnLongClickListener{
        init {
            itemView.apply {
                setOnClickListener(this@ViewHolder)
                setOnLongClickListener(this@ViewHolder)
            }
        }

        /**
         * Captured once, before any bind changes the image, so a recycled holder can restore the
         * collapsed arrow after showing the open icon.
         */
        private val closedArrowDrawable = itemBinding.shareFileExplorerArrow.drawable

        override fun onClick(v: View?){
            // NO_POSITION is -1 while the item is being removed or the layout is pending, and
            // indexing with it would throw.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            onItemClickListener?.invoke(filesList[bindingAdapterPosition])
        }

        override fun onLongClick(v: View?): Boolean {
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return true
            onItemLongClickListener?.invoke(filesList[bindingAdapterPosition])
            // Returning true consumes the long press even when no callback is set, so no click
            // follows it.
            return true
        }

        fun bindView(position: Int) {
            val fileModel = filesList[position]
            val imageView = itemBinding.shareFileExplorerArrow
            val fileIcon = itemBinding.shareFileExplorerFileIcon
            val fileName = itemBinding.shareFileExplorerFileName

            // The values are raw pixels, so level 2 gives a 40 px left indent.
            itemView.setPadding(fileModel.level * 20, 5, 0, 5)
            // Recycled holders may still show the arrow from an earlier row, so every bind starts
            // with it hidden.
            imageView.visibility = View.INVISIBLE /* make this invisible by default; only if
            subfolder(s) exist will this be made visible later */

            fileName.text = if(fileModel.name == "Download") "Downloads" else fileModel.name

            if(fileModel.selected) {
                itemView.setBackgroundResource(R.drawable.share_panel_file_explorer_selected_folder_background)
            }else{
                // Resource 0 clears a highlight left by a previously bound selected row.
                itemView.setBackgroundResource(0)
            }

            when (fileModel.fileType) {
                FileType.FILE -> fileIcon.setImageResource(R.drawable.share_panel_file_explorer_file_icon)

                FileType.FOLDER -> {
                    // subFiles counts files as well as folders, so the arrow also needs an actual
                    // subdirectory.
                    if(fileModel.subFiles > 0){ //subfiles exist in the folder
                        if(subFilesContainDirectory(fileModel)) imageView.visibility = View.VISIBLE
                        // this makes the arrow visible if the folder displayed has subfolders

                        //if the subfiles are expanded, a different icon must be shown
                        if(fileModel.subFilesShown) imageView.setImageResource(R.drawable.share_panel_file_explorer_folder_open_icon)
                        else imageView.setImageDrawable(closedArrowDrawable)
                    }

                    fileIcon.setImageResource(R.drawable.share_panel_file_explorer_folder_icon)
                }
            }
        }

        /**
         * Lists the folder from disk on every bind, using the same hiding rules as
         * getFilesFromPath. A folder whose only subfolders are hidden or excluded therefore gets
         * no arrow.
         */
        private fun subFilesContainDirectory(fileModel: FileModel): Boolean{
            getFilesFromPath(fileModel.path).forEach {
                if(it.isDirectory) return true
            }
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemBinding = SharePanelFileExplorerFolderRecyclerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return filesList.size
    }

    override fun onBindViewHolder(holder: FilesRecyclerAdapter.ViewHolder, position: Int) {
        holder.bindView(position)
    }

    fun setItems(filesList: List<FileModel>){
        this.filesList = filesList.toMutableList()
        // A full refresh is needed because inserts and removals can happen anywhere in the tree.
        notifyDataSetChanged()
    }

    /**
     * Returns a snapshot copy, so callers can edit it and pass it back through setItems.
     */
    fun getItemList() = filesList.toList()
}
