// Stand-in for the data-binding compiler's DataBindingComponent (androidx.databinding runtime is
// not served here); this app's bindings use no binding-adapter instances, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
