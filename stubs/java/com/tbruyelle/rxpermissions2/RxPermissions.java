// Stands for RxPermissions 0.10 (com.tbruyelle.rxpermissions2.RxPermissions): asks Android for runtime permissions
// through a headless fragment and gives the answers as an rxjava2 Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final Fragment fragment;
    private final FragmentActivity activity;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public RxPermissions(FragmentActivity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    private RxPermissionsFragment headless() {
        FragmentManager fm = fragment != null ? fragment.getChildFragmentManager() : activity.getSupportFragmentManager();
        RxPermissionsFragment f = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new RxPermissionsFragment();
            fm.beginTransaction().add(f, TAG).commitNow();
        }
        return f;
    }

    /** One answer per permission, in the order asked; permissions already granted answer at once. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> answers = new ArrayList<>();
            List<String> toAsk = new ArrayList<>();
            RxPermissionsFragment f = headless();
            for (String p : permissions) {
                // Only the granted check decides here; the library also answers a permission
                // revoked by device policy as denied, without asking.
                if (ContextCompat.checkSelfPermission(fragment != null ? fragment.requireContext() : activity, p) == PackageManager.PERMISSION_GRANTED) {
                    answers.add(Observable.just(new Permission(p, true, false)));
                } else {
                    answers.add(f.subjectFor(p));
                    toAsk.add(p);
                }
            }
            if (!toAsk.isEmpty()) f.ask(toAsk.toArray(new String[0]));
            return Observable.concat(answers);
        });
    }

    /** true only when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        // With no permissions this gives false, and requestEach completes empty; the library
        // throws IllegalArgumentException for an empty request.
        return requestEach(permissions).toList().map(list -> {
            for (Permission p : list) if (!p.granted) return false;
            return !list.isEmpty();
        }).toObservable();
    }
}
