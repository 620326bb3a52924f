/*
 * Declares the runtime-permission groups the app requests, with an int request code for each; as
 * interface fields they are implicitly public, static and final.
 */
package com.misarex.resource;

import android.Manifest;

/**
 * 动态权限声明
     1.校验权限用ContextCompat.checkSelfPermission（）
     2.待请求权限成功：ActivityCompat.requestPermissions（）
     3.重写请求权限后的回调 onRequestPermissionsResult
     4.将请求权限的requestCode作为是区分回调作用的依据
 * */
public interface PermissionResource {

    int permissionCameraAndWriteFile_requestCode = 1;
    int permissionWriteFile_requestCode = 2;
    int permissionBlueTooth_requestCode = 3;
    int permissionBlueToothAndWriteFile_requestcode = 4;
    int permissionContacts_requestCode = 5;

    /**
     * Each array goes with the code of the same stem, so permissionWriteFile_request goes with
     * code 2.
     */
    String[] permissionCameraAndWriteFile_request = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] permissionWriteFile_request = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both Bluetooth groups ask for fine location rather than a Bluetooth permission.
     */
    String[] permissionBlueTooth_request = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    String[] permissionBlueToothAndWriteFile_request = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] permissionContacts_request = new String[]{Manifest.permission.READ_CONTACTS, };
}
