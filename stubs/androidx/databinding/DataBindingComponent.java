// Stand-in for the AndroidX data-binding runtime's DataBindingComponent (not served by any registry):
// the bindings here use no binding adapters that need a component, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
