package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

/**
 * Replacement for RxPermissions (no registry here serves it): asks the system for a permission through a headless
 * fragment of the activity, so that the answer reaches it without the activity's help, and emits whether it was granted.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final PermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionsFragment found = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (found == null) {
            found = new PermissionsFragment();
            manager.beginTransaction().add(found, TAG).commitNow();
        }
        fragment = found;
    }

    /**
     * Takes a single permission, where the library's request takes any number and emits true only
     * when all of them are granted.
     */
    public Observable<Boolean> request(String permission) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true);
        }
        AsyncSubject<Boolean> answer = AsyncSubject.create();
        fragment.ask(permission, answer);
        return answer;
    }

    public static class PermissionsFragment extends Fragment {
        private final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
        private int nextCode = 1;

        void ask(String permission, AsyncSubject<Boolean> answer) {
            int code = nextCode++;
            pending.put(code, answer);
            requestPermissions(new String[]{permission}, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            AsyncSubject<Boolean> answer = pending.get(requestCode);
            if (answer == null) {
                return;
            }
            pending.remove(requestCode);
            answer.onNext(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            answer.onComplete();
        }
    }
}
