// Stand-in for the RxPermissions library (not served here): the headless Fragment that
// RxPermissions adds to ask Android for permissions and pass the answer back to the caller.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.subjects.Subject;

public class RxPermissionsFragment extends Fragment {

    /** Request codes must fit in the lower 16 bits; androidx uses the upper ones for routing. */
    private static final int FIRST_REQUEST_CODE = 42;
    private static final int LAST_REQUEST_CODE = 0xff;

    private final SparseArray<Subject<Boolean>> pending = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public RxPermissionsFragment() {
        // Headless: no view, just a place for permission requests and results.
    }

    void ask(@NonNull String[] permissions, @NonNull Subject<Boolean> answer) {
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode >= LAST_REQUEST_CODE
                ? FIRST_REQUEST_CODE : nextRequestCode + 1;
        Subject<Boolean> previous = pending.get(requestCode);
        if (previous != null) {
            // A request that never got an answer; it will not get one now.
            previous.onNext(false);
            previous.onComplete();
        }
        pending.put(requestCode, answer);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Subject<Boolean> answer = pending.get(requestCode);
        if (answer == null) {
            return;
        }
        pending.remove(requestCode);
        answer.onNext(allGranted(grantResults));
        answer.onComplete();
    }

    private static boolean allGranted(int[] grantResults) {
        // An empty result means the request was cancelled.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
