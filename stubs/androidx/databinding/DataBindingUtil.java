// Stand-in for the AndroidX data-binding runtime's DataBindingUtil (databinding-runtime is not
// served here). The layout-to-binding table is what the data-binding compiler would generate for
// this app (its DataBinderMapperImpl); the binding classes are looked up by name.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class DataBindingUtil {
    private static final Map<String, String> BINDINGS = new HashMap<>();

    static {
        BINDINGS.put("pick_color", "com.norletor.penpicker.internal.LayoutPickColorBindingImpl");
        BINDINGS.put("pick_properties", "com.norletor.penpicker.internal.LayoutPickPropertiesBindingImpl");
    }

    private static DataBindingComponent defaultComponent;

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent component) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // Only the last child of parent is bound, so a merge layout that adds several views gets
        // one binding for its last view, where AndroidX binds all the added views together.
        if (parent != null && attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) bind(component, view, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        Object existing = root.getTag();
        if (existing instanceof ViewDataBinding) {
            return (T) existing;
        }
        String layout = root.getResources().getResourceEntryName(layoutId);
        String bindingClass = BINDINGS.get(layout);
        // An unknown layout throws here, where AndroidX's generated mapper returns null.
        if (bindingClass == null) {
            throw new IllegalArgumentException("No data binding for layout " + layout);
        }
        try {
            return (T) Class.forName(bindingClass)
                    .getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(component, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + bindingClass, e);
        }
    }
}
