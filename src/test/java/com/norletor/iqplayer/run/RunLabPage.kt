// The run command's host (RunApp.kt): the lab activity's web page's part that is more than a call of the app's
// JavaScript interface (those `bridge` makes).
package com.norletor.iqplayer.run

import android.webkit.WebView
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norletor.iqplayer.staticlab.glue.StaticLabBridge
import com.norletor.iqplayer.staticlab.glue.StaticLabInstance
import java.util.UUID
import org.json.JSONTokener
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.robolectric.Shadows.shadowOf

/**
 * A workspace or whole-class lab activity is the lab's own web app, which the app loads into its lab WebView and which
 * Robolectric's WebView does not run. It keeps its whiteboards in the class's realtime space, which it reaches with the
 * session info that the app hands it (`NB.getWebSessionInfo()`: the class session and the shard's address), and then
 * opens one with `NB.onWhiteboardOpened(id, name, canExit)`. This writes whiteboard [id] there as such a page does: one
 * page, the page that the activity was made from (`content.page` of its activity JSON, `NB.getProperty`), else a blank
 * one. [nb] is the object that the app added to its lab WebView as `NB`.
 */
internal fun createLabWhiteboard(nb: Any, id: UUID, title: String): String {
    fun call(method: String, vararg args: String) =
        nb.javaClass.getMethod(method, *args.map { String::class.java }.toTypedArray()).invoke(nb, *args) as String?
    val session = call("getWebSessionInfo")?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
        ?: return "no lab activity open"
    val activity = runCatching {
        JsonParser.parseString(JSONTokener("\"${call("getProperty", "com.norletor.lab:activityJSON")}\"").nextValue() as String).asJsonObject
    }.getOrNull()
    val pageId = UUID.randomUUID().toString()
    val page = activity?.getAsJsonObject("content")?.get("page")?.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy()
        ?: JsonParser.parseString("""{"meta":{"title":"","size":{"w":1920,"h":1080}},"foreground":{"annotations":{}},"webWidgets":{"widgets":{}}}""").asJsonObject
    if (!page.has("style")) page.add("style", JsonParser.parseString("""{"id":"${UUID.randomUUID()}","annotations":{}}"""))
    page.add("version", JsonParser.parseString("""{"minVersion":"1.1.0"}"""))
    val lesson = JsonParser.parseString("""{"meta":{"title":${Gson().toJson(title)}},"page":"$pageId","resourceMap":{},
        "pageGroups":{"${UUID.randomUUID()}":{"title":"","index":0,"pages":{"$pageId":{"type":"notebook_page","index":0}}}},
        "version":{"minVersion":"1.1.0","creator":{"name":"lab","version":"1.0"}}}""").asJsonObject
    lesson.add("pages", JsonObject().apply { add(pageId, page) })
    val sessionKey = session["sessionId"].asString.replace(Regex("[.$#\\[\\]/]"), "_")
    FirebaseDatabase.getInstance(session["baseUrl"].asString).reference.child("spaces").child(sessionKey).child(id.toString())
        .setValue(Gson().fromJson(lesson, Map::class.java))
    return "whiteboard $id written to ${session["sessionId"].asString}"
}

/**
 * The static lab page (the asset `lab/static_lab.html`), which the app loads into a WebView that it never shows and
 * reaches by script only: it converts pages into lab activities and keeps the labs' collaboration state. Robolectric's
 * WebView runs no script, so the host runs the page's script in a JavaScript engine (Rhino), with the app's `NB`
 * interface bound as the page sees it: its onload once the page is loaded, then each script that the app evaluates in
 * the page, whose result goes to the app's callback as JSON, as a WebView hands it. [poll] answers whether it ran one.
 */
internal class StaticLabPage(private val webView: WebView) {
    private val page = shadowOf(webView)
    private val cx: Context = Context.enter().apply { optimizationLevel = -1; languageVersion = Context.VERSION_ES6 }
    private val scope: Scriptable = cx.initStandardObjects()
    private var lastScript: String? = null

    init {
        val html = webView.context.assets.open(page.lastLoadedUrl.removePrefix("file:///android_asset/")).bufferedReader().readText()
        ScriptableObject.putProperty(scope, "window", scope)
        ScriptableObject.putProperty(scope, "NB", Context.javaToJS(page.getJavascriptInterface("NB"), scope))
        Regex("<script>(.*?)</script>", RegexOption.DOT_MATCHES_ALL).findAll(html).forEach { cx.evaluateString(scope, it.groupValues[1], "page", 1, null) }
        cx.evaluateString(scope, "if (window.onload) window.onload();", "onload", 1, null)
    }

    fun poll(): Boolean {
        val script = page.lastEvaluatedJavascript?.takeIf { it !== lastScript } ?: return false
        lastScript = script
        val result = cx.evaluateString(scope, script, "evaluateJavascript", 1, null)
        page.lastEvaluatedJavascriptCallback?.onReceiveValue(
            NativeJSON.stringify(cx, scope, if (result is Undefined) null else result, null, null) as String? ?: "null")
        return true
    }
}

/** The static lab pages that the apps have loaded, by the app's bridge (a test's new app makes its own), whose scripts the host runs. */
internal class StaticLabPages {
    private val pages = HashMap<StaticLabBridge, StaticLabPage>()

    /**
     * Takes up the page of an app's static lab bridge (the one it keeps; reading `App.staticLabBridge` would make another)
     * once it is loaded, then runs each page's new script: whether it did either.
     */
    fun poll(): Boolean {
        val loaded = runCatching {
            val bridge = StaticLabInstance::class.java.getDeclaredField("bridgeInstance").apply { isAccessible = true }.get(StaticLabInstance) as StaticLabBridge
            if (bridge in pages) null
            else (StaticLabBridge::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(bridge) as WebView?)
                ?.takeIf { shadowOf(it).lastLoadedUrl != null }?.let { pages[bridge] = StaticLabPage(it) }
        }.getOrNull() != null
        return pages.values.map { it.poll() }.any { it } or loaded
    }
}
