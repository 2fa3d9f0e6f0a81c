package androidx.databinding;

/**
 * What the data-binding compiler generates for an app without binding-adapter instances: an empty
 * component type, which the runtime and the committed binding classes name.
 */
public interface DataBindingComponent {
}
