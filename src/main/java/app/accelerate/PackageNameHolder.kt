/*
 * Holds one app-wide observable package name; setPackageName ignores empty input and, since it
 * sets value, must run on the main thread.
 */
package app.accelerate

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData

object PackageNameHolder {

    private val packageName = MutableLiveData<String>()


    fun getPackageName(): MutableLiveData<String> {
        return packageName
    }


    fun setPackageName(packageName: String) {
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName.value = packageName
        }
    }

}
