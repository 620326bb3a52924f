/*
 * Checks Android runtime permissions for an Activity or a Fragment. The checkAndRequest variants
 * also ask the system for them when any one is missing. The answer arrives later in the host's
 * onRequestPermissionsResult with the same requestCode, and checkPermissionsResult can test the
 * grant array there. The Activity path uses ActivityCompat, while the Fragment path calls
 * fragment.requestPermissions so that the fragment receives the result.
 */
package com.misarex.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * 申请权限工具类。
 */
public class PermissionsUtil {

  public static boolean checkAndRequestPermission(Activity activity, int requestCode,
      String... permissions) {
    // An empty list returns false and requests nothing, whereas checkPermissions returns true for
    // an empty list.
    if (permissions.length == 0) {
      return false;
    }
    boolean result = true;
    for (int i = 0; i < permissions.length; i++) {
      if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
        result = false;
        break;
      }
    }
    if (!result) {
      LogUtil.e("==============permissions" + permissions.length);
      ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
    // true means every permission was already granted; false means a request was started and its
    // answer is still pending.
    return result;
  }

  public static boolean checkPermissions(Activity activity,
      String... permissions) {
    for (int i = 0; i < permissions.length; i++) {
      if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public static boolean checkPermissions(Fragment fragment, String... permissions) {
    // Needs the fragment to be attached, since getActivity() is null otherwise.
    return checkPermissions(fragment.getActivity(), permissions);
  }

  public static boolean checkAndRequestPermission(Fragment fragment,
      int requestCode, String... permissions) {
    if (permissions.length == 0) {
      return false;
    }
    boolean result = true;
    for (int i = 0; i < permissions.length; i++) {
      if (ContextCompat.checkSelfPermission(fragment.getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
        result = false;
        break;
      }
    }
    if (!result) {
      fragment.requestPermissions(permissions, requestCode);
    }
    return result;
  }

  /**
   * 检查权限结果
   */
  public static boolean checkPermissionsResult(int[] grantResults) {
    // An empty array yields true, as does any array that has no PERMISSION_DENIED entry.
    boolean result = true;
    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_DENIED)
        return false;
    }
    return result;
  }
}
