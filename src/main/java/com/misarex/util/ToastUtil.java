/*
 * Shows toasts through one shared static Toast, mToast. Each show method cancels any toast still
 * held there before making a new one, so rapid calls replace rather than stack. isShow is a global
 * switch: when false, every method except cancel does nothing. The methods without a Context use
 * the application object from MyApplication.getApp().
 */
package com.misarex.util;

import android.content.Context;
import android.widget.Toast;

import com.misarex.model.MyApplication;

/**
 * Toast的统一管理类
 */
public class ToastUtil {

	public static boolean isShow = true;

	public static Toast mToast;

	/** 短时间显示Toast */
	public static void showShort(Context context, CharSequence message) {
		if (isShow) {
			if (null != mToast) {
				cancel();
			}
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	public static void showToast(Context context, CharSequence message, int duration) {
		if (isShow) {
			if (null != mToast) {
				cancel();
			}
			mToast = Toast.makeText(context, message, duration);
			mToast.show();
		}
	}

	/**
	 * 使用方法: ToastUtil.showShort(CharSequence message);    全局自定义弹出提示
	 */
	public static void showShort(CharSequence msg) {
		if (isShow) {
			if (null != mToast) {
				cancel();
			}
			// showToast checks mToast again and stores the new toast there.
			showToast(MyApplication.getApp(), msg, Toast.LENGTH_SHORT);
		}

	}



	/** 全局长时间显示Toast */
	public static void showLong(CharSequence msg) {
		if (isShow) {
			if (null != mToast) {
				mToast.cancel();
			}
		    showToast(MyApplication.getApp(), msg, Toast.LENGTH_LONG);
		}
	}


	/** long时间显示Toast */
	public static void showLong(Context context, CharSequence message) {
		if (isShow) {
			if (null != mToast) {
				cancel();
			}
			mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			mToast.show();
		}
	}

	/** 取消Toast */
	public static void cancel() {
		if (null != mToast) {
			mToast.cancel();
		}
	}
}
