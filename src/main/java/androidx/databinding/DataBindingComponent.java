package androidx.databinding;

/**
 * The component interface that the data binding compiler writes for each app (it is not in the runtime library).
 * This app's binding adapters are all static, so the component has no getters.
 */
public interface DataBindingComponent {
}
