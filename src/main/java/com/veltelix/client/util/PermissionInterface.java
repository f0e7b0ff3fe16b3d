/*
 * Callback contract for a permission request, reporting either success or failure together with
 * the list of permissions that were denied.
 */
package com.veltelix.client.util;

import java.util.List;

public interface PermissionInterface {

    void requestPermissionsSuccess();

    void requestPermissionsFail(List<String> deniedPermissions);
}
