// Stand-in for the RxPermissions library (not served here): request(...) emits true at once when
// every permission is already held, else asks Android through a headless Fragment and emits
// Android's answer (true only when all are granted), then completes.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {

    static final String FRAGMENT_TAG = "com.tbruyelle.rxpermissions2.RxPermissionsFragment";

    private final Fragment fragment;
    private final FragmentActivity activity;

    public RxPermissions(@NonNull Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    /**
     * Must be called on the main thread. The answer is delivered on the main thread too.
     */
    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("request requires at least one permission");
        }
        Context context = fragment != null ? fragment.requireContext() : activity;
        if (allGranted(context, permissions)) {
            return Observable.just(true);
        }
        ReplaySubject<Boolean> answer = ReplaySubject.create();
        getRequestFragment().ask(permissions, answer);
        return answer;
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private RxPermissionsFragment getRequestFragment() {
        FragmentManager manager = fragment != null
                ? fragment.getChildFragmentManager()
                : activity.getSupportFragmentManager();
        RxPermissionsFragment requestFragment =
                (RxPermissionsFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (requestFragment == null) {
            requestFragment = new RxPermissionsFragment();
            manager.beginTransaction()
                    .add(requestFragment, FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
        }
        return requestFragment;
    }
}
