/*
 * Builds and refreshes the XML element for a stroke annotation. createSvgStroke picks one of the
 * fixed SVG template strings by stroke type and parses it. It then overwrites the attributes that
 * hold the text REPLACE (root id, width, colours, and per-type image size or image data) and
 * passes the element to updateSvgStroke. updateSvgStroke writes the parts that can change after
 * creation: common properties, rotation, points, width and per-point thickness adjustments.
 * Because of that, it can be run again on an element it has already written. OrigWidth, stored on
 * the element, persists across those calls and is the base from which thicknessMultiplier is
 * derived.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgStrokeType
import com.norletor.iqplayer.util.io.findAttributes
import com.norletor.iqplayer.util.io.findElement
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.notebook.generateNotebookIdSuffix

import javax.xml.xpath.XPathExpressionException

import org.w3c.dom.Element

/**
 * Template used for drawing a crayon stroke.
 */
private const val CRAYON_SVG = """<g class="fancypen" pentype="3" brushstyle="1" brushdensity="0.40" stroke="REPLACE" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,364.45,473.72)" xml:id="REPLACE" visible="1" points="197.671402,545.407532 201.118286,543.377991 "><g class="penink" inkstyle="3" order="0"><g class="imageink" anno_num="0"><image xmlns:xlink="http://www.w3.org/1999/xlink" x="0.00" y="0.00" width="19.00" height="19.00" xlink:href="data:;base64,iVBORw0KGgoAAAANSUhEUgAAABMAAAATCAYAAAByUDbMAAAAAXNSR0IArs4c6QAAAYZJREFUOBHNkj1SAzEMhZ93kyaHoEmTG1DTpIGChibD70FScRAYfnKINDlEGpo0HCIFO8S8p1iejRd2hqHBxWotS5+fJAO/WPEJR33hVd9hJ/kTo774Xli4xnuZHB8wKX2+z7COCka4TzY+4xwDgmps4yPGApTgDGurcAgqTPRvZ4GgQKBKrekXfHjYw+AS29ZgNW/fpR5FrAXMSgIai4/EpRXu8JaVuTMradivisCAualpJSFBBDC3wx0im8tLzviCqfrjPfLYrNDjUoyVmdUIqOZWaKwsvasdhuEWmwySb9+3rc48VucDfdrN156l3bDBYOCMCWdyuRrG7kuTj8rDJZYuxnp2UB4nFK5wT+CGvdnwugsLTv0hYGbw9Dz076t/mhHHhI7wgYXel1dglxflC9idJm+0JE1TIGCmqZUgJZeD6cCoYMp+nabxr5gz5n6uZC1BfSBu9yffKOOklgSt7Q3pPUWs6Ft4wp9sfMWJAO0hqbyyxB8vUWI72QNLX7n3uP9nvwBz3aTaBmTTTQAAAABJRU5ErkJggg==" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,9.50,9.50)" xml:id="REPLACE" visible="1"/></g></g></g>"""

/**
 * Template used for drawing a flower stroke.
 */
private const val FLOWER_SVG = """<g class="fancypen" pentype="3" brushstyle="0" brushdensity="0.40" stroke="#feffff" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,312.25,541.42)" xml:id="REPLACE" visible="1" points="282.535583,618.887451 293.524994,600.992432 "><g class="penink" inkstyle="1" order="0"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="0.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="1"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#0080c0" stroke-width="-2.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="3" order="2"><g class="imageink" anno_num="0"><g class="metafile" RotationPoint="(320.959137,239.494537)" xbk_transform="rotate(0.00,10.50,10.50)" xml:id="REPLACE" visible="1"><ellipse cx="10.61" cy="4.80" rx="2.34" ry="4.63" shapename="3" fill="#ffffff" st_id="100" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(115.548149,85.226212)" transform="rotate(355.24,10.61,4.80)" xml:id="REPLACE" visible="1"/><ellipse cx="14.93" cy="6.94" rx="2.34" ry="4.63" shapename="3" fill="#ffffff" st_id="101" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(115.548172,85.226219)" transform="rotate(41.50,14.93,6.94)" xml:id="REPLACE" visible="1"/><ellipse cx="16.01" cy="11.56" rx="2.34" ry="4.63" shapename="3" fill="#ffffff" st_id="102" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(115.548119,85.226204)" transform="rotate(99.21,16.01,11.56)" xml:id="REPLACE" visible="1"/><ellipse cx="13.13" cy="15.12" rx="2.34" ry="4.63" shapename="3" fill="#ffffff" st_id="103" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(115.548141,85.226212)" transform="rotate(152.02,13.13,15.12)" xml:id="REPLACE" visible="1"/><ellipse cx="8.45" cy="15.83" rx="2.34" ry="4.63" shapename="3" fill="#ffffff" st_id="104" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(115.548134,85.226227)" transform="rotate(203.81,8.45,15.83)" xml:id="REPLACE" visible="1"/><ellipse cx="5.21" cy="11.92" rx="2.34" ry="4.63" shapename="3" fill="#ffffff" st_id="105" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(115.548141,85.226219)" transform="rotate(69.27,5.21,11.92)" xml:id="REPLACE" visible="1"/><ellipse cx="6.29" cy="6.58" rx="2.34" ry="4.63" shapename="3" fill="#ffffff" st_id="106" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(115.548141,85.226219)" transform="rotate(124.59,6.29,6.58)" xml:id="REPLACE" visible="1"/><ellipse cx="10.61" cy="10.50" rx="2.70" ry="2.85" shapename="3" fill="#ffff00" st_id="107" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(115.548149,85.226219)" transform="rotate(0.00,10.61,10.50)" xml:id="REPLACE" visible="1"/></g></g></g></g>"""

/**
 * Template used for drawing a layered stroke.
 */
private const val LAYERED_SVG = """<g class="fancypen" pentype="1" brushstyle="0" brushdensity="0.40" stroke="#feffff" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,416.04,510.72)" xml:id="REPLACE" visible="1" points="382.923676,543.337646 385.175232,538.834473 "><g class="penink" inkstyle="1" order="0"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="REPLACE" stroke-width="0.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="1"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="REPLACE" stroke-width="-6.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="2"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="REPLACE" stroke-width="-12.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" xml:id="REPLACE" visible="1"/></g></g>"""

/**
 * Template used for drawing a paintbrush stroke.
 */
private const val PAINT_BRUSH_SVG = """<g class="fancypen" pentype="3" brushstyle="0" brushstyleex="4" brushdensity="0.12" stroke="REPLACE" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,328.38,525.93)" xml:id="REPLACE" visible="1" points="307.373871,539.197937 308.771484,538.063599 "><g class="penink" inkstyle="3" order="0"><g class="imageink" anno_num="0"><image xmlns:xlink="http://www.w3.org/1999/xlink" x="0.00" y="0.00" width="REPLACE" height="REPLACE" xlink:href="data:;base64,iVBORw0KGgoAAAANSUhEUgAAABwAAAAcCAYAAAByDd+UAAAAAXNSR0IArs4c6QAAAzBJREFUSA1l1glyGzEMRFHZ2Vff/5pZncRL8Bj9KUpBFQwOCHQ3KGrkm+fT6eZ06fN4ut1yPb+cxbvxj+Ofxj3fj38Z/zb+a/xxnL0afzOuXt3D+Nfxew87YUSTXqQ9q3s9/mH889ntAX46+2hfAiZcYMI/DBDTzFkkCq1fjAN+O/5+nOpEmoKIP+O/z5EA5KLJrO2La9yAI7URYLmOiED7wMX25QnTx+wh69lRr+PeJwSqQDGzvp7OhHqaZpbHJB1tE7YnRnyrmft8HBXFlGhiCNvr81sb8wepi8J/np+JBc5hRCTCXmQIkQGUdBSdOUL7Yl4zQKRuKlJ9+q9JJ3WIWBOawDW/G1ccgDUAjgQgYHlRncl+jDsV+V2UZz1NCuMm9W6bW2hTUQDX03gGhASpCeuZ5RKHlEj5dVEmZgehAuTIlpKJGuUi2YUg7HMDWs8slyBknNnrlBYgxXxX2tGYXDEyn2tAgU1q7dffvjyTh8WW8KbqxikArtEe1xCBafJZrr3I6pUHzohlMOQeAQID0pGZpFs3ywO0GuLUIuio6oUlvx9jpzXp0wNCm1whjxAwEre4l4K6BAZc/2wdFpZafuB3ZI1OKUJkNYn299oAxEwNb0qR6SecPXWkiHhTpQy5IzFhopqoOFvHEaqRjxRZWLM8PSME+n38mjRlTTwlywIDjKATMEUTJq6ox/4iNBXz5khdoIo6ZjUsxYg42+sTgMxADMaqkQDqVnZ1Z3kAJUBDE6mPtInsJ26Wy8ITiVCzJtQMTFLcTQ4QB96zHiYvx5rCutodT269vFNOiSRb4/9bLkCgCTunjyCfgJIwwy0ubEeKyC3kF+PPc+oTUJyttQcsC1gM03cYkWe96+VdwuZuCjgTHVmCEiJGRPACndjL4r+vU7dIUw4EcKoiFiOa5VKuv4+hnD75Jt371xcfiKSvR4WKGbCIIksYYL8mpol4n8iF6sdc9H1eL28byABbA4z4Qt3kGRGAEfmnilvL1wen/wR85TjCi1ebCfqcELGml886bsKQ7KdQHXBTIRWPVyZFgYpAqAPimbME2LcWgTG//PV51oOY2zMdTH3PfwFVGmOzpXmcxAAAAABJRU5ErkJggg==" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,14.00,14.00)" xml:id="REPLACE" visible="1"/></g></g></g>"""

/**
 * Template used for drawing a simple stroke.
 */
private const val POLYLINE_SVG = """<polyline RotationPoint="(320.000000,240.000000)" fade-enable="0" fade-time="6" fill="none" points="141.284088,101.420456 145.245026,99.313751 " stroke="REPLACE" stroke-linecap="round" stroke-linejoin="round" stroke-width="3" transform="rotate(0.00,196.25,142.73)" visible="1" xml:id="REPLACE" />"""

/**
 * Template used for drawing a radial gradient stroke.
 */
private const val RADIAL_GRADIENT_SVG = """<g class="fancypen" pentype="1" brushstyle="0" brushdensity="0.40" stroke="REPLACE" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,400.52,597.14)" xml:id="REPLACE" visible="1" points="373.609314,630.271667 376.167542,625.768494 "><g class="penink" inkstyle="1" order="0"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="0.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.10" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="1"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="-2.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.15" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="2"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="-4.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.20" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="3"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="-6.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.25" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="4"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="-8.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.30" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="5"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="-10.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.35" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="6"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="-12.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.45" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="7"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="-14.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.65" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="1" order="8"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#000000" stroke-width="-16.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" opacity="0.95" xml:id="REPLACE" visible="1"/></g></g>"""

/**
 * Template used for drawing a smiley image stroke.
 */
private const val SMILEY_SVG = """<g class="fancypen" pentype="3" brushstyle="0" brushdensity="0.40" stroke="#feffff" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,284.44,425.11)" xml:id="REPLACE" visible="1" points="255.627426,436.739960 274.619049,427.777924 "><g class="penink" inkstyle="3" order="0"><g class="imageink" anno_num="0"><g class="metafile" RotationPoint="(317.000000,237.000000)" xbk_transform="rotate(0.00,10.50,10.50)" xml:id="REPLACE" visible="1"><ellipse cx="10.50" cy="10.50" rx="10.50" ry="10.50" shapename="3" fill="#ffff00" st_id="95" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(106.240021,73.083702)" transform="rotate(0.00,10.50,10.50)" xml:id="REPLACE" visible="1"/><ellipse cx="11.23" cy="12.33" rx="5.86" ry="5.24" shapename="3" fill="#ffff00" st_id="96" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(106.240028,73.083702)" transform="rotate(0.00,11.23,12.33)" xml:id="REPLACE" visible="1"/><path fill-rule="evenodd" slscaler="0.033333" d="M3.3514 6.4758 L18.4328 6.4758 L18.4328 12.0264 L3.3514 12.0264 z" shapename="3" PicFill="1" fill="#ffff00" st_id="97" stroke="#ffff00" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(106.240013,73.083702)" transform="rotate(0.00,10.89,9.25)" xml:id="REPLACE" visible="1"/><ellipse cx="7.99" cy="7.27" rx="1.28" ry="2.64" shapename="3" fill="#000000" st_id="98" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(106.239998,73.083710)" transform="rotate(0.00,7.99,7.27)" xml:id="REPLACE" visible="1"/><ellipse cx="13.35" cy="7.27" rx="1.28" ry="2.64" shapename="3" fill="#000000" st_id="99" stroke="#000000" stroke-width="1.00" fade-time="6" fade-enable="0" RotationPoint="(106.240021,73.083710)" transform="rotate(0.00,13.35,7.27)" xml:id="REPLACE" visible="1"/></g></g></g></g>"""

/**
 * Template used for drawing a snowflake image stroke.
 */
private const val SNOWFLAKE_SVG = """<g class="fancypen" pentype="3" brushstyle="0" brushdensity="0.40" stroke="#feffff" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,219.64,124.96)" xml:id="REPLACE" visible="1" points="200.943207,99.715912 212.379959,117.328430 224.121872,134.738983 238.337540,150.195862 "><g class="penink" inkstyle="3" order="0"><g class="imageink" anno_num="0"><image xmlns:xlink="http://www.w3.org/1999/xlink" x="0.00" y="0.00" width="21.00" height="21.00" xlink:href="REPLACE" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,10.50,10.50)" xml:id="REPLACE" visible="1"/></g></g></g>"""

/**
 * Template used for drawing a star image stroke.
 */
private const val STAR_SVG = """<g class="fancypen" pentype="3" brushstyle="0" brushdensity="0.40" stroke="#feffff" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,249.82,534.95)" xml:id="REPLACE" visible="1" points="194.566620,582.664917 207.927643,566.463562 "><g class="penink" inkstyle="3" order="0"><g class="imageink" anno_num="0"><path fill-rule="evenodd" slscaler="0.033333" d="M10.5000 0.0000 L13.0620 7.9905 L21.0000 7.9905 L14.6475 13.0095 L16.9365 21.0000 L10.5000 16.2645 L4.0635 21.0000 L6.3525 13.0095 L0.0000 7.9905 L7.9380 7.9905 z" shapename="3" PicFill="1" fill="#ffff00" st_id="94" stroke="#0000a0" stroke-width="2.00" fade-time="6" fade-enable="0" RotationPoint="(328.649994,248.850006)" transform="rotate(0.00,10.50,10.50)" xml:id="REPLACE" visible="1"/></g></g></g>"""

/**
 * Template used for drawing a tiled image stroke.
 */
private const val TILED_SVG = """<g class="fancypen" pentype="2" brushstyle="0" brushdensity="0.40" stroke="#feffff" stroke-width="REPLACE" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,289.26,609.56)" xml:id="REPLACE" visible="1" points="261.837006,656.144897 262.663208,652.128662 "><g class="penink" inkstyle="1" order="0"><polyline fill="none" points="0.000000,0.000000 100.000000,100.000000 " stroke-linecap="round" stroke-linejoin="round" stroke="#0000ff" stroke-width="0.00" fade-time="6" fade-enable="0" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,50.00,50.00)" xml:id="REPLACE" visible="1"/></g><g class="penink" inkstyle="2" order="1" tiled_size="30"><image xmlns:xlink="http://www.w3.org/1999/xlink" x="2.00" y="1.00" width="8.00" height="8.00" xlink:href="REPLACE" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,6.00,5.00)" xml:id="REPLACE" visible="1"/></g></g>"""

/**
 * Create the XML element for a [SvgAnnotation.SvgStroke] from the template of its stroke type.
 */
@Throws(XPathExpressionException::class)
fun createSvgStroke(annotation: SvgAnnotation.SvgStroke): Element {
    // Every call parses a template anew, so each returned element sits in its own fresh Document.
    // The when is an expression with no else branch, so it must name every SvgStrokeType value,
    // and adding a type means adding a branch. REGULAR, CALLIGRAPHY and HIGHLIGHTER all map to
    // POLYLINE_SVG; the attributes added further down are what tell them apart.
    val svgTemplate = when (annotation.type) {
        SvgStrokeType.CRAYON -> CRAYON_SVG
        SvgStrokeType.FLOWER -> FLOWER_SVG
        // LAYERED takes several colours. Its three polylines, with stroke-widths 0, -6 and -12,
        // are coloured in that order from annotation.colors.
        SvgStrokeType.LAYERED -> LAYERED_SVG
        SvgStrokeType.REGULAR -> POLYLINE_SVG
        // PAINTBRUSH takes one colour on its root, and its image width and height are filled from
        // the annotation further down.
        SvgStrokeType.PAINTBRUSH -> PAINT_BRUSH_SVG
        SvgStrokeType.CALLIGRAPHY -> POLYLINE_SVG
        // RADIAL_GRADIENT takes a single colour on its root. Its nine inner polylines keep black
        // strokes, with opacity rising from 0.10 to 0.95 as stroke-width goes from 0 to -16.
        SvgStrokeType.RADIAL_GRADIENT -> RADIAL_GRADIENT_SVG
        SvgStrokeType.SMILEY -> SMILEY_SVG
        SvgStrokeType.SNOWFLAKE -> SNOWFLAKE_SVG
        SvgStrokeType.STAR -> STAR_SVG
        // TILED is the only template here with pentype 2. Its tile image has no picture of its own
        // until annotation.data is written into it below.
        SvgStrokeType.TILED -> TILED_SVG
        SvgStrokeType.HIGHLIGHTER -> POLYLINE_SVG
    }
    // parseXml turns the template into a Document, and documentElement is its root. That root is
    // the outer g for the fancy pens and the lone polyline for POLYLINE_SVG; every later step
    // works on or below it.
    val startNode = parseXml(svgTemplate).documentElement
    // Overwrites the root's REPLACE id with the annotation's own id, so the root carries the
    // annotation's identity.
    startNode.setAttribute("xml:id", annotation.common.id)
    // This must run before updateSvgStroke, which falls back to stroke-width when OrigWidth is
    // missing. Without it, POLYLINE_SVG's width of 3 would become the reference, and a new width-6
    // stroke would start with a multiplier of 6 / 3 instead of 6 divided by its own written width.
    startNode.setAttribute("stroke-width", annotation.strokeWidth.prec2)
    startNode.findAttributes("*//@id").forEach { it.value = "annotation.${generateNotebookIdSuffix()}" }
    // Set the colors, making sure to only get the `stroke` attributes with REPLACE value.
    startNode.findAttributes("descendant-or-self::*/@stroke")
        .filter { it.value == "REPLACE" }
        .zip(annotation.colors)
        .forEach { it.first.value = "#${it.second.colorHex}" }
    // The colour pass above walks stroke attributes in document order. zip stops at the shorter
    // list, so surplus colours are dropped and unpaired attributes keep the text REPLACE. The '#'
    // is added there, not taken from colorHex. CALLIGRAPHY shares the polyline template, which has
    // no class attribute, so within this function this class is what sets it apart from REGULAR.
    if (annotation.type == SvgStrokeType.CALLIGRAPHY) {
        startNode.setAttribute("class", "calligraphicink")
    }
    if (annotation.type == SvgStrokeType.HIGHLIGHTER) {
        // HIGHLIGHTER also shares the polyline template; it is marked only by this hilighter flag
        // of 1.
        startNode.setAttribute("hilighter", "1")
    }
    if (annotation.type == SvgStrokeType.PAINTBRUSH) {
        // //image searches from the document root. PAINT_BRUSH_SVG has a single image whose width
        // and height are REPLACE, and these lines fill them from imageWidth and imageHeight
        // formatted with prec2.
        val image = startNode.findElement("//image")
        image.setAttribute("width", annotation.imageWidth.prec2)
        image.setAttribute("height", annotation.imageHeight.prec2)
    }
    if (annotation.type in listOf(SvgStrokeType.SNOWFLAKE, SvgStrokeType.TILED)) {
        // SNOWFLAKE_SVG and TILED_SVG each contain one image whose xlink:href is REPLACE. The
        // data: URI prefix is added here, so annotation.data is written as the bare base64 text.
        // CRAYON and PAINT_BRUSH carry their image inside the template instead.
        startNode.findElement("//image").setAttribute("xlink:href", "data:;base64,${annotation.data}")
    }
    // This runs last so the width written above is already present when the shared update looks
    // for a reference width. Creation and later edits then go through one code path for common
    // properties, rotation, points and thickness.
    updateSvgStroke(annotation, startNode)
    // The element still belongs to the Document parsed from the template. Under DOM rules, a
    // caller must import or adopt it before appending it into another document.
    return startNode
}

/**
 * Update the XML element of a stroke from its [SvgAnnotation.SvgStroke].
 */
fun updateSvgStroke(annotation: SvgAnnotation.SvgStroke, element: Element) {
    // Can run repeatedly on the same element, right after creation or on one written by an earlier
    // call. That is why each stroke attribute set below is either overwritten or removed, never
    // only added. Shared annotation fields and rotation go first, through element extension
    // helpers.
    element.updateCommonProperties(annotation.common)
    element.updateRotation(annotation.rotation)
    // This replaces the template's sample points. Each point is formatted with prec2 and the
    // points are joined by single spaces.
    element.setAttribute("points", annotation.points.joinToString(" ") { it.prec2 })
    // The first width ever written is kept as the reference for the thickness multiplier.
    val originalThickness = element.getAttributeNode("OrigWidth")?.value?.toDoubleOrNull()
        ?: element.getAttributeNode("stroke-width")?.value?.toDoubleOrNull()
        ?: annotation.strokeWidth
    element.setAttribute("OrigWidth", originalThickness.prec2)
    // This must follow the read above. Writing stroke-width first would let a first call's
    // fallback pick up the new width instead of the element's earlier one, forcing the multiplier
    // to 1.
    element.setAttribute("stroke-width", annotation.strokeWidth.prec2)
    // This is plain Double division, so a reference width of 0 yields Infinity or NaN here rather
    // than an exception.
    element.setAttribute("thicknessMultiplier", (annotation.strokeWidth / originalThickness).prec2)
    // An empty adjustments string counts as having none. The else branch then clears both related
    // attributes, so values written by an earlier update do not linger.
    if (annotation.pointsRelativeThicknessAdjustmentsString.isNotEmpty()) {
        element.setAttribute(
            "points-rel-thickness-adjustments",
            annotation.pointsRelativeThicknessAdjustmentsString
        )
        // A multiplier of exactly 1000 is left out of the markup. Any other value is written as a
        // decimal integer, so 500 becomes "500".
        if (annotation.pointsRelativeThicknessAdjustmentMultiplier != 1000) {
            element.setAttribute(
                "points-rel-thickness-adjustment-multiplier",
                annotation.pointsRelativeThicknessAdjustmentMultiplier.toString(10)
            )
        } else {
            // Removes a multiplier stored by an earlier call, so switching back to 1000 leaves no
            // stale value behind.
            element.removeAttribute("points-rel-thickness-adjustment-multiplier")
        }
    } else {
        // Both attributes go together, because a multiplier without adjustments would describe
        // nothing.
        element.removeAttribute("points-rel-thickness-adjustments")
        element.removeAttribute("points-rel-thickness-adjustment-multiplier")
    }
}
