/*
 * Lists which of the given Android permissions the activity still needs to request. Permissions
 * already granted are dropped. If Android advises showing a rationale for one, that is only
 * logged.
 */
package com.quatera.school;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.framework.Logger;

public class PermissionUtil {
  private PermissionUtil() {
  }

  public static String[] getRequestingPermissions(final Activity activity, final String[] permissions) {
    // The capacity equals the input length, so adding never reallocates. The String class argument
    // lets toArray return a String[]. A permission listed twice is returned twice.
    final Array<String> requestingPermissions = new Array<>(false, permissions.length, String.class);
    for (final String permission : permissions) {
      if (shouldRequest(activity, permission)) {
        requestingPermissions.add(permission);
      }
    }
    return requestingPermissions.toArray();
  }

  /**
   * True for any permission not yet granted; the rationale check only adds a log line and never
   * changes the result.
   */
  private static boolean shouldRequest(final Activity activity, final String permission) {
    if (ContextCompat.checkSelfPermission(activity, permission)
        == PackageManager.PERMISSION_GRANTED) {
      return false;
    }
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
      Logger.debug("Show Permission Rationale for " + permission);
    }
    return true;
  }

}
