// Stand-in for the PermissionsDispatcher library (not served in a version that fits): a pending permission request that a
// rationale dialog lets go on or drops.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
