/*
 * Shows the board content sources as a vertical list in a RecyclerView, visible whenever the
 * content panel's web tab is not selected. The adapter and layout manager are attached once at
 * construction, while each bind calls the adapter's setup and registers its cleanUp for when the
 * bound scope completes. Visibility comes from the facade's isVisible flow, which by default is
 * the negation of ContentPanelViewModel.webTabSelected, so choosing the board option shows this
 * list and choosing the web option hides it.
 */
package com.norletor.iqplayer.contentpanel.ui

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.iqplayer.contentpanel.viewmodel.ContentPanelViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.ui.BoardContentSourceRecyclerViewAdapter
import com.norletor.iqplayer.databinding.AddMediaPanelBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * UI for displaying board content sources.
 * Visible while the web tab is not selected.
 */
class BoardContentPanelUI(
  lifecycleOwner: LifecycleOwner,
  binding: AddMediaPanelBinding,
  private val activityResultRequest: (Intent, Int) -> Unit
) : LateBindingVisibilityUI<BoardContentPanelUI.ViewModelFacade>(
  lifecycleOwner,
  binding.addContentBoardSourcesList
) {

  /**
   * Pairs the content panel view model with the visibility flow the base class observes; a caller
   * may pass its own isVisible to override the default inversion of webTabSelected.
   */
  data class ViewModelFacade(
    val contentPanel: ContentPanelViewModel,
    override val isVisible: Flow<Boolean> = contentPanel.webTabSelected.map { !it }
  ) : VisibilitySource

  private val addContentBoardSourcesList: RecyclerView = binding.addContentBoardSourcesList

  /**
   * Built from the RecyclerView's context and forwards activityResultRequest, so the adapter can
   * start activities for a result through the owner.
   */
  private val boardSourceAdapter =
    BoardContentSourceRecyclerViewAdapter(
      addContentBoardSourcesList.context,
      activityResultRequest
    )

  init {
    addContentBoardSourcesList.adapter = boardSourceAdapter
    addContentBoardSourcesList.layoutManager = LinearLayoutManager(addContentBoardSourcesList.context)
  }


  override fun bind(s: CoroutineScope, vs: ViewModelFacade) {
    super.bind(s, vs)

    // Runs after super.bind so the base class has stored the scope that the completion hook below
    // relies on.
    boardSourceAdapter.setup()

    // Each bind pairs one setup with one cleanUp, run when that scope completes, so rebinding with
    // a new scope does not leave the adapter set up twice.
    scope.invokeOnCompletion {

      boardSourceAdapter.cleanUp()
    }
  }
}
