/*
 * Callback receiving a permission name and its boolean result.
 */
package ph.raltafen.raltaFen.Models.Interfaces;

public interface PermissionResultInterface {
    void onPermissionResult(String permission, boolean result);
}
