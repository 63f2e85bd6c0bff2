// Stand-in for the PermissionsDispatcher library (not served in a version that fits): a pending request that runs the
// guarded method, with its arguments, once the permission is granted.
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
