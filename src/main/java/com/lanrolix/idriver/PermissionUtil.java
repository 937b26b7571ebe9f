/*
 * Checks Android runtime permissions and requests only those not yet granted, from an Activity or
 * a framework Fragment. It then verifies the grant results, builds rationale text for a request
 * code from string resources, and offers a dialog that opens this app's settings page. The
 * PERMISSION_* codes select the text in getRationalMessage. The settings screen is started with
 * PERMISSION_REQUEST_CODE, so its result returns to the activity under that code.
 */
package com.lanrolix.idriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lanrolix.StaticObj;
import com.lanrolix.idriver.cust.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 권한체크용 Util 함수
 */
public class PermissionUtil {

    /**
     * Request code used when showRationalDialog opens the settings screen.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Keys for getRationalMessage; PERMISSION_OVERLAY has no case there, so it yields an empty
     * string.
     */
    public static final int PERMISSION_MIC = 1;
    public static final int PERMISSION_LOCATION = 2;
    public static final int PERMISSION_STORAGE = 3;
    public static final int PERMISSION_PHONE_STATE = 4;
    public static final int PERMISSION_READ_CONTACTS = 5;
    public static final int PERMISSION_OVERLAY=6;
    public static final int PERMISSION_CAMERA=7;
    public static final int PERMISSION_CALL_PHONE=8;
    public static final int PERMISSION_SMS = 0;

    /**
     * Returns true when every permission is already granted. Otherwise it starts the system
     * request for only the missing ones and returns false; the answer arrives later in the
     * activity's onRequestPermissionsResult under permissionRequestCode. Example: with location
     * granted and camera missing, only camera is requested.
     */
    public static boolean checkAndRequestPermission(Activity activity, int permissionRequestCode, String... permissions) {

        boolean isPermitted = true;

        String requiredPermissions[] = PermissionUtil.getRequiredPermissions(activity, permissions);

        if (requiredPermissions.length > 0) {
            isPermitted = false;

            ActivityCompat.requestPermissions(activity, requiredPermissions, permissionRequestCode);
        }

        return isPermitted;
    }

    public static boolean checkAndRequestPermission(Fragment fragment, int permissionRequestCode, String... permissions) {
        boolean isPermitted = true;

        // getContext can return null, so the hosting activity is tried next.
        Context context = fragment.getContext() != null ? fragment.getContext() : fragment.getActivity();

        String requiredPermissions[] = PermissionUtil.getRequiredPermissions(context, permissions);

        // A fragment that is not added cannot request permissions, so nothing is requested and
        // true is returned even when some permissions are missing.
        if (requiredPermissions.length > 0 && fragment.isAdded()) {
            isPermitted = false;

            fragment.requestPermissions(requiredPermissions, permissionRequestCode);
        }

        return isPermitted;
    }

    /**
     * Keeps the order of the input and collects each permission whose checkSelfPermission result
     * is not PERMISSION_GRANTED; an empty result means nothing is left to request.
     */
    public static String[] getRequiredPermissions(Context context, String... permissions) {

        List<String> requiredPermissions = new ArrayList<String>();

        if (context == null) {
            return requiredPermissions.toArray(new String[1]);
        }

        for (String permission : permissions) {

            int isPermission = ContextCompat.checkSelfPermission(context, permission);
            if (isPermission != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permission);
            }
        }

        return requiredPermissions.toArray(new String[requiredPermissions.size()]);
    }

    /**
     * An empty grantResults array counts as not granted; the system returns one when the request
     * is interrupted.
     */
    public static boolean verifyPermissions(int[] grantResults) {

        if (grantResults.length < 1) {
            return false;
        }

        // One denial fails the whole set; for example, {GRANTED, DENIED} gives false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }



    /**
     * Maps a request code to its rationale string and permission-name string and formats them with
     * the permission_request template; a code with no matching case returns "".
     */
    public static String getRationalMessage(Context context, int request_code) {
        String str = "";
        switch (request_code) {
            case PERMISSION_CALL_PHONE:
                str = PermissionUtil.getRationalMessage(context, context.getString(R.string.permission_call_phone_state_rational), context.getString(R.string.permission_call_phone_state));
                break;
            case PERMISSION_MIC:
                str = PermissionUtil.getRationalMessage(context, context.getString(R.string.permission_mic_rational), context.getString(R.string.permission_mic));
                break;
            case PERMISSION_LOCATION:
                str = PermissionUtil.getRationalMessage(context, context.getString(R.string.permission_location_rational), context.getString(R.string.permission_location));
                break;
            case PERMISSION_STORAGE:
                str = PermissionUtil.getRationalMessage(context, context.getString(R.string.permission_storage_rational), context.getString(R.string.permission_storage));
                break;
            case PERMISSION_CAMERA:
                str = PermissionUtil.getRationalMessage(context, context.getString(R.string.permission_camera_rational), context.getString(R.string.permission_camera));
                break;
            case PERMISSION_SMS:
                str = PermissionUtil.getRationalMessage(context, context.getString(R.string.permission_sms_rational), context.getString(R.string.permission_sms));
                break;
            case PERMISSION_READ_CONTACTS:
                str = PermissionUtil.getRationalMessage(context, context.getString(R.string.permission_address_rational), context.getString(R.string.permission_address));
                break;
            case PERMISSION_PHONE_STATE:
                str = PermissionUtil.getRationalMessage(context, context.getString(R.string.permission_read_phone_state_rational),context.getString(R.string.permission_read_phone_state));
                break;
        }

        return str;
    }

    /**
     * Fills the first two format arguments of the permission_request string with the rationale
     * first and the permission name second.
     */
    public static String getRationalMessage(Context context, String rational, String permission) {
        return String.format(context.getString(R.string.permission_request), rational, permission);
    }


    /**
     * The positive button opens this app's details page in system settings. If no activity handles
     * that intent, it falls back to the general application list. Either screen is started for a
     * result under PERMISSION_REQUEST_CODE.
     */
    public static void showRationalDialog(final Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("권한 설정 안내")
                .setMessage(msg)
                .setPositiveButton("설정으로 이동",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivityForResult(intent, PermissionUtil.PERMISSION_REQUEST_CODE);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    activity.startActivityForResult(intent, PermissionUtil.PERMISSION_REQUEST_CODE);
                                }
                            }
                        })
                .setNegativeButton("닫기",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The close button calls StaticObj.progExit instead of only
                                // dismissing the dialog.
                                StaticObj.progExit();
                            }
                        });

        Dialog d = builder.create();
        d.show();
    }


}
