/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which is not served on Maven Central:
 * only the members the app calls. request() asks the system through a headless fragment of the
 * activity and emits the real result: true once every permission is granted, false otherwise.
 */
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            Observable.just(true)
        } else {
            fragment().request(arrayOf(*permissions))
        }
    }

    private fun fragment(): PermissionsFragment {
        val manager = activity.supportFragmentManager
        return manager.findFragmentByTag(TAG) as? PermissionsFragment
            ?: PermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    class PermissionsFragment : Fragment() {
        private val pending = HashMap<Int, AsyncSubject<Boolean>>()
        private var nextCode = 1

        fun request(permissions: Array<String>): Observable<Boolean> {
            val result = AsyncSubject.create<Boolean>()
            val code = nextCode++
            pending[code] = result
            requestPermissions(permissions, code)
            return result
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            pending.remove(requestCode)?.apply {
                onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                onComplete()
            }
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
