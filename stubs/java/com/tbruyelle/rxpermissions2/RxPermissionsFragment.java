// Stands for RxPermissions' com.tbruyelle.rxpermissions2.RxPermissionsFragment: the headless fragment that asks
// Android and hands each answer to the waiting subject.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * Not retained across configuration changes here, unlike the library's fragment, which calls
 * setRetainInstance(true).
 */
public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 42;
    private final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

    PublishSubject<Permission> subjectFor(String permission) {
        PublishSubject<Permission> s = subjects.get(permission);
        if (s == null) {
            s = PublishSubject.create();
            subjects.put(permission, s);
        }
        return s;
    }

    void ask(String[] permissions) {
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Permission> s = subjects.remove(permissions[i]);
            if (s == null) continue;
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            s.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
            s.onComplete();
        }
    }
}
