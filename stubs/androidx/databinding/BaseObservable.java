// Stand-in for the AndroidX data-binding runtime's BaseObservable (androidx.databinding:
// databinding-runtime is not served here; Observable itself comes from the served
// databinding-common): tells its property-change callbacks of changes.
package androidx.databinding;

import java.util.concurrent.CopyOnWriteArrayList;

public class BaseObservable implements Observable {
    private final CopyOnWriteArrayList<OnPropertyChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    /** Every property changed: fieldId 0 is BR._all. */
    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
