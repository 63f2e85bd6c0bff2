// Stand-in for the PermissionsDispatcher library (not served in a version that fits): marks the method called when the user chose not to be asked again.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface OnNeverAskAgain {
    String[] value();
}
