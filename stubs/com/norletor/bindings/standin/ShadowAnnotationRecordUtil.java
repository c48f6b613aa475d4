// A stand-in for the native whiteboard engine, which can't be had here: answers the native methods of
// AnnotationRecordUtil (what kind a record is, its ink, colour and text) from the records the
// stand-in keeps in memory. A coordinate mapper handle names the workspace whose view the points
// are mapped to; 0 leaves them in canvas units.
package com.norletor.bindings.standin;

import android.util.Log;

import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.smartgraphictypes.RectD;
import com.norletor.bindings.whiteboard.TextEditorBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.UUID;

@Implements(className = "com.norletor.bindings.magicmarker.internal.AnnotationRecordUtil", isInAndroidSdk = false)
public class ShadowAnnotationRecordUtil {
    private static AnnotationData record(long handle) {
        return Handles.INSTANCE.get(handle);
    }

    private static double[] mapped(double[] stroke, long mapper) {
        if (mapper == 0) return stroke;
        WorkspaceState ws = Handles.INSTANCE.get(mapper);
        double[] out = new double[stroke.length];
        for (int i = 0; i + 1 < stroke.length; i += 2) {
            out[i] = (stroke[i] - ws.getOffset().x) * ws.getZoom();
            out[i + 1] = (stroke[i + 1] - ws.getOffset().y) * ws.getZoom();
        }
        return out;
    }

    /** PEN 0, TEXT 1, SHAPE 2, IMAGE 3, GROUP 4, anything else 5: the order of AnnotationType. */
    @Implementation
    protected int getAnnotationType(long handle) {
        switch (record(handle).getType()) {
            case "ink": case "path": return 0;
            case "text": return 1;
            case "rectangle": case "ellipse": case "line": return 2;
            case "image": return 3;
            case "group": return 4;
            default: return 5;
        }
    }

    /** The pen behaviour the ink was drawn with (the order of PenBehaviour); 0 when none is known. */
    @Implementation
    protected int getAnnotationPenBehaviour(long handle) {
        String value = record(handle).getProperties().get("penBehaviour");
        return value == null ? 0 : Integer.parseInt(value);
    }

    @Implementation
    protected boolean isInkOnlyGroup(long handle) {
        AnnotationData r = record(handle);
        if (!r.getType().equals("group") || r.getChildren().isEmpty()) return false;
        for (AnnotationData child : r.getChildren()) if (!child.getType().equals("ink")) return false;
        return true;
    }

    @Implementation
    protected Object[] getInkPoints(long parent, long child, long mapper) {
        List<double[]> strokes = (child == 0 ? record(parent) : record(child)).strokes();
        Object[] out = new Object[strokes.size()];
        for (int i = 0; i < out.length; i++) out[i] = mapped(strokes.get(i), mapper);
        return out;
    }

    @Implementation
    protected Object[] getInkPointsExcluding(long parent, String excludeRecordId, long mapper) {
        AnnotationData r = record(parent).copy();
        r.getChildren().removeIf(c -> c.getId().toString().equals(excludeRecordId));
        List<double[]> strokes = r.strokes();
        Object[] out = new Object[strokes.size()];
        for (int i = 0; i < out.length; i++) out[i] = mapped(strokes.get(i), mapper);
        return out;
    }

    @Implementation
    protected RectD getInkBounds(long handle, long mapper) {
        RectD b = record(handle).bounds();
        double[] corners = mapped(new double[] {b.left, b.top, b.right, b.bottom}, mapper);
        return new RectD(corners[0], corners[1], corners[2], corners[3]);
    }

    @Implementation
    protected double getInkThickness(long handle) {
        Pen pen = record(handle).getPen();
        return pen == null ? 0 : pen.getWidth();
    }

    @Implementation
    protected int getAnnotationColor(long handle) {
        Pen pen = record(handle).getPen();
        return pen == null ? 0xFF000000 : pen.getColor();
    }

    @Implementation
    protected String extractTextFromAnnotation(long handle) {
        String text = record(handle).getText();
        return text == null ? "" : TextEditorBridge.spanText(text);
    }

    @Implementation
    protected UUID[] getAnnotationIds(long listHandle) {
        List<AnnotationData> records = Handles.INSTANCE.<AnnotationListData>get(listHandle).getRecords();
        UUID[] ids = new UUID[records.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = records.get(i).getId();
        return ids;
    }

    /** The group's last (topmost) child, owned by the group. */
    @Implementation
    protected long getTopmostChildAnnotation(long groupHandle) {
        List<AnnotationData> children = record(groupHandle).getChildren();
        return children.isEmpty() ? 0 : children.get(children.size() - 1).childHandle();
    }

    @Implementation
    protected void increaseWidthOfTextAnnotation(long handle, double widthAdjustment) {
        AnnotationData r = record(handle);
        r.setSize(new com.norletor.bindings.smartgraphictypes.SizeD(r.getSize().width + widthAdjustment, r.getSize().height));
    }

    @Implementation
    protected void debugLogAnnotations(long listHandle) {
        for (AnnotationData r : Handles.INSTANCE.<AnnotationListData>get(listHandle).getRecords()) {
            Log.d("AnnotationRecordUtil", r.getType() + " " + r.getId() + " " + r.bounds());
        }
    }
}
