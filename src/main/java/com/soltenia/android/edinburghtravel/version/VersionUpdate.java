/*
 * Shows an update prompt from a started service. The caller sets the static mContext to a live
 * activity and starts the service. onStartCommand builds a CustomDialog on that activity, and the
 * positive button hands the download link to whatever app handles ACTION_VIEW. Closing the dialog
 * clears mContext and stops the service, while onDestroy closes a prompt that is still showing
 * without running that path.
 */
package com.soltenia.android.edinburghtravel.version;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.soltenia.android.edinburghtravel.utils.CustomDialog;

/**
 * 功能：版本更新服务。调用者比较过版本号后设置 mContext 并启动本服务，
 * 服务弹出更新提示框，确定后交给系统打开下载地址，关闭提示框后服务自行停止。
 */
public class VersionUpdate extends Service {

	/** 安装包下载地址 */
	public static final String DOWNLOAD_URL = "http://www.travelshop.example/api/data/edinburghtravel.apk";
	/** 用于显示提示框的界面 */
	public static Context mContext;
	public static boolean isShowMsg;
	private CustomDialog dialog;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated starts while the prompt is visible are ignored.
		if (dialog != null && dialog.isShowing()) {
			return START_NOT_STICKY;
		}
		final Context context = mContext;
		// 提示框需要界面（Activity）才能显示
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			stopSelf();
			return START_NOT_STICKY;
		}
		dialog = new CustomDialog(context);
		dialog.setDialogTitle("版本更新");
		dialog.setVersioncontent("发现新版本，是否下载更新？");
		dialog.setpositiveBtn("立即更新");
		dialog.setnegativeBtn("以后再说");
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// This throws ActivityNotFoundException when no app can open the link, so the
					// toast replaces the crash.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The same listener serves the negative button and the close image.
		View.OnClickListener cancel = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		dialog.setOnNegativeListener(cancel);
		dialog.setOnCancelImageviewListener(cancel);
		// Both buttons and the close image dismiss the dialog, so each of them ends here, leaving
		// no service running after its prompt.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				mContext = null;
				stopSelf();
			}
		});
		dialog.show();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			// The listener is removed so that dismissing from onDestroy does not call stopSelf
			// again or clear mContext.
			dialog.setOnDismissListener(null);
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
