// Stand-in for the PermissionsDispatcher library (not served in a version that fits): marks the method that explains why the permissions are asked.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface OnShowRationale {
    String[] value();
}
