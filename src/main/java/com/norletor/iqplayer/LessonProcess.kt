/*
 * Builds the process-wide lesson services from the application. Property initializers run in
 * declaration order, and later ones take earlier ones as inputs: analytics reads boardSettings,
 * and lessonTracker receives fileHelper, lessonFactory, analytics and the headless whiteboard. The
 * init block runs only after every property is set, so the static-lab bridge is set up last.
 */
package com.norletor.iqplayer

import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.commonplayer.boardsupport.BoardSettings
import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.commonplayer.smartid.SmartIdInstance
import com.norletor.commonplayer.util.android.typedApplicationContext
import com.norletor.iqplayer.analytics.adapter.AnalyticsImpl
import com.norletor.iqplayer.analytics.glue.MixPanelTracker
import com.norletor.iqplayer.analytics.glue.NullTracker
import com.norletor.iqplayer.files.glue.FileHelperImpl
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.lesson.domain.LessonTracker
import com.norletor.iqplayer.staticlab.glue.StaticLabInstance
import com.norletor.iqplayer.util.cwb.createSynchronousWhiteboard

import java.util.UUID

class LessonProcess(
  application: App
) {
  private val app = application.typedApplicationContext()
  val fileHelper: FileHelper = FileHelperImpl(app)
  val boardSettings: BoardSettings = BoardSettingsInstance.getBoardSettings(app.applicationContext)
  /**
   * The tracker is chosen once, when the object is built: MixPanelTracker only if usage sharing is
   * enabled at that moment, otherwise NullTracker. Each LessonProcess gets its own random UUID.
   */
  val analytics: AnalyticsImpl = AnalyticsImpl(
    if (boardSettings.isShareUsageDataEnabled()) MixPanelTracker(app) else NullTracker,
    UUID.randomUUID()
  )
  val lessonFactory = LessonFactory(app, fileHelper)
  val mainHeadlessWhiteboard: IWhiteboard = createSynchronousWhiteboard(app)
  /**
   * A reference to App.workingDirectory's createUniqueAppDirectory is passed instead of a
   * directory, so the context factory can create unique directories when it needs them.
   */
  val lessonTracker: LessonTracker = LessonTracker(
    LessonContextFactoryImpl(app, fileHelper, lessonFactory, analytics, mainHeadlessWhiteboard,
      App.workingDirectory::createUniqueAppDirectory)
  )
  val accessManager: LessonAccessManager = LessonAccessManager(app)

  init {
    StaticLabInstance.setupBridge(app, SmartIdInstance.setupSmartId(app))
  }
}
