/*
 * Adds runtime-permission handling to BaseFragment. onCreate stores the array from getPermissions
 * and records whether all of it is granted, and requestStoredPermissions asks for that array with
 * request code 1200. For that code, onRequestPermissionsResult either records a full grant and
 * calls onPermissionChanged(true) or shows an indefinite snackbar for the first denied entry.
 * onResume re-checks the stored array and calls onPermissionChanged when the result differs from
 * the recorded state, so grants made in system settings are picked up. Below Android M every check
 * reports granted.
 */
package app.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public abstract class BasePermissionFragment extends BaseFragment {
    /**
     * Assigned in onCreate only after super.onCreate has run initArgs and initData, so it is still
     * null during those hooks and checkPermissions returns true there.
     */
    private String[] permissions;
    private String permissionTip;

    private boolean permissionsGranted;

    /**
     * Falls back to a string resource when no custom tip is set; onCreate resets the tip to null.
     */
    private String getPermissionTip() {
        return permissionTip == null ? getString(2131886541) : permissionTip;
    }

    protected String[] getPermissions() {
        return null;
    }

    protected View getSnackbarAnchor() {
        return rootView;
    }

    /**
     * Checks the given array rather than the stored one; a null or empty array, or an API level
     * below M, counts as granted.
     */
    protected boolean hasPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String value : permissions) {
                if (ContextCompat.checkSelfPermission(getContext(), value) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule as hasPermissions, applied to the array captured from getPermissions in onCreate.
     */
    protected boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String value : permissions) {
                if (ContextCompat.checkSelfPermission(getContext(), value) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean hasPermission(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permission == null || ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected void onPermissionChanged(boolean granted) {
    }

    /**
     * request the given permissions if any
     */
    protected void requestPermissionsIfNeeded(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            // Uses the same request code as requestStoredPermissions, so results for either
            // request are handled by onRequestPermissionsResult below.
            ActivityCompat.requestPermissions(getActivity(), permissions, 1200);
        }
    }

    protected void requestStoredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            ActivityCompat.requestPermissions(getActivity(), permissions, 1200);
        }
    }

    protected void setPermissionTip(String permissionTip) {
        this.permissionTip = permissionTip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get permissions
        permissions = getPermissions();
        // check permission
        permissionsGranted = checkPermissions();
        // reset permission tip
        setPermissionTip(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 1200 are handled; each grantResults index matches the
        // permissions array passed to this method, not the stored one.
        if (requestCode == 1200 && grantResults.length > 0) {
            // An empty grantResults, as on an interrupted request, is ignored. The first denial
            // shows a snackbar and returns without notifying.
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                // 权限请求失败
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // permissions deny
                    // need to request again
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        // The system still allows asking, so the snackbar action re-requests the
                        // stored permissions.
                        Snackbar.make(getSnackbarAnchor(), getPermissionTip(), Snackbar.LENGTH_INDEFINITE)
                                .setAction(2131886113, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestStoredPermissions();
                                    }
                                })
                                .setActionTextColor(ContextCompat.getColor(getContext(), 2131099730))
                                .show();
                    } else {
                        // don't ask again
                        // need go to settings
                        Snackbar.make(getSnackbarAnchor(), getPermissionTip(), Snackbar.LENGTH_INDEFINITE)
                                .setAction(2131886114, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // go to settings
                                        Intent intent = new Intent();
                                        // The user chose not to be asked again, so the action
                                        // opens this app's details page in system settings, where
                                        // the permission has to be granted by hand.
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                        startActivity(intent);
                                    }
                                })
                                .setActionTextColor(ContextCompat.getColor(getContext(), 2131099730))
                                .show();
                    }
                    return;
                }
            }
            // permission grant
            permissionsGranted = true;
            // Reached only when every entry in grantResults is granted.
            onPermissionChanged(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up changes made outside the request flow, such as in system settings, between
        // pause and resume.
        boolean granted = checkPermissions();
        if (granted != permissionsGranted) {
            permissionsGranted = granted;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // callback
                onPermissionChanged(granted);
            }
        }
    }
}
