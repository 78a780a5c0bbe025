/*
 * Shows a blank white screen while it settles the phone-state and storage permissions, then hands
 * off to the activity class named in its own manifest meta-data. On Android M and later,
 * initPermission checks the list and asks the system. onRequestPermissionsResult loops back to
 * initPermission until all are granted or one is refused for good, and each of these exits ends in
 * startMain, which launches the target and finishes this activity. Below M, permissions are
 * granted at install time, so startMain runs at once.
 */
package com.obmebex.sdkall.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PermitActivity extends Activity {

	String[] permissions = new String[]{
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
	};
	/**
	 * Rebuilt on each initPermission call to hold only the permissions not yet granted; an empty
	 * list means no request is made.
	 */
	List<String> mPermissionList = new ArrayList<>();
	private final int mRequestCode = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(layoutParams);
		setContentView(layout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			initPermission();
		} else {
			startMain();
		}


	}


	public void initPermission() {
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		if (mPermissionList.size() > 0) {
			// The whole permissions array is requested, not only the missing ones, and the answer
			// comes back to onRequestPermissionsResult under request code 100.
			ActivityCompat.requestPermissions(this, permissions, mRequestCode);
		} else {
			startMain();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean flag = false;
		boolean neverAskAgain = false;
		if (mRequestCode == requestCode) {
			// An empty grantResults, as when the request is interrupted, leaves flag false and so
			// falls through to startMain.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					flag = true;
					neverAskAgain |= !shouldShowRequestPermissionRationale(permissions[i]);
				}
			}

			// Ask again until every permission is granted, unless one was denied for good: the
			// system would refuse each new request at once, so the main activity starts instead.
			if (flag && !neverAskAgain) {
				initPermission();
			} else {
				startMain();
			}
		}

	}


	// Launches the activity named by the "mainClass" meta-data of this activity
	private void startMain() {
		try {
			ActivityInfo actInfo = getPackageManager().getActivityInfo(
					getComponentName(), PackageManager.GET_META_DATA);
			// Needs a mainClass meta-data entry holding a fully qualified class name; on either
			// caught exception the trace is printed and this activity stays open.
			String activity_name = actInfo.metaData.getString("mainClass");
			Class<?> cls = Class.forName(activity_name);
			startActivity(new Intent(PermitActivity.this, cls));
			finish();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
