package android.databinding;

/**
 * Stands for the component interface the data-binding build tool generates. It is empty: every
 * BindingAdapter of the app is static, so no adapter instance has to be supplied.
 */
public interface DataBindingComponent {
}
