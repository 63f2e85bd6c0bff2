// Stand-in for the PermissionsDispatcher library (not served in a version that fits): marks an activity whose permission
// flow is in its *PermissionsDispatcher class.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RuntimePermissions {
}
