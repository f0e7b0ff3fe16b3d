/*
 * Filters the given permissions down to those not yet granted, asks the system only for those
 * under one fixed request code, and reports the outcome through a PermissionInterface. The
 * activity must pass its onRequestPermissionsResult on to requestPermissionsResult, which ignores
 * results under any other request code.
 */
package com.veltelix.client.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions not yet granted and tells the PermissionInterface the outcome.
 */
public class PermissionHelper {

    /**
     * Marks this helper's own request, so requestPermissionsResult can pass over results that
     * belong to other requests of the same activity.
     */
    private static final int REQUEST_CODE = 10000;

    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    public void requestPermissions(List<String> permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, success is reported at once and no system dialog appears; an empty
        // input list also lands here.
        if (missing.isEmpty()) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mActivity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        // grantResults is read at the same index as permissions, so each denied entry keeps its
        // name, e.g. [CAMERA, LOCATION] with [GRANTED, DENIED] gives denied = [LOCATION].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An interrupted request comes back with no permissions: nothing was granted.
        if (denied.isEmpty() && permissions.length > 0) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mPermissionInterface.requestPermissionsFail(denied);
        }
    }
}
