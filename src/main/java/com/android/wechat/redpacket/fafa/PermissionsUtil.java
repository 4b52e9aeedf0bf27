package com.android.wechat.redpacket.fafa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 运行时权限
 */
public class PermissionsUtil {
    // 从系统设置的应用详情回来时的请求码
    public static final int REQUEST_CODE_APP_SETTINGS = 199;

    public static boolean hasReadPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 用户拒绝了权限并选择了不再询问
     */
    public static boolean isPermissionRevokedByUserFixed(Activity activity, String permission, String packageName) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.getPackageManager().checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 列出功能需要的权限, 引导用户到系统设置中开启
     */
    public static void showReqeustPermissionPopup(final Activity activity, int requestCode, String function,
                                                  List<String> permissions, final boolean finishOnCancel) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View body = inflater.inflate(R.layout.permission_list_body, null);
        ((TextView) body.findViewById(R.id.permission_body)).setText(
                activity.getString(R.string.permission_popup_function, function));
        ViewGroup list = (ViewGroup) body.findViewById(R.id.permission_list);
        for (String permission : permissions) {
            View item = inflater.inflate(R.layout.permission_list_item, list, false);
            TextView text = (TextView) item.findViewById(R.id.permission_text);
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                text.setText(R.string.permission_read_phone_state_hint);
            } else {
                text.setText(permission);
            }
            list.addView(item);
        }
        new AlertDialog.Builder(activity, R.style.CommonDialogTheme)
                .setTitle(activity.getString(R.string.permission_popup_app, activity.getString(R.string.app_name)))
                .setView(body)
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
                    }
                })
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
