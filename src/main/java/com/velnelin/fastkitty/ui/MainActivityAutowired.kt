/*
 * Copies the "from" and "index" extras of a MainActivity's current intent into its fields when
 * ARouter injects it. Each field keeps its existing value when the extra is missing.
 * MainActivity.onNewIntent calls this after setIntent so the new extras are read.
 */
package com.velnelin.fastkitty.ui

import android.util.Log
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MainActivity$$ARouter$$Autowired` : ISyringe {
    @JvmField
    var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val findTarget = target as MainActivity
        val bundle = findTarget.intent.extras
        // With no extras bundle, from is left unchanged.
        findTarget.from = if (null != bundle) bundle.getString("from", findTarget.from) else findTarget.from

        if (null == findTarget.from) {
            Log.e("ARouter::", "The field 'from' is null, in class '" + MainActivity::class.java.name + "!")
        }

        // The field's current value serves as the default, so a missing "index" extra keeps the
        // previous tab position.
        findTarget.index = findTarget.intent.getIntExtra("index", findTarget.index!!)
        if (null == findTarget.index) {
            Log.e("ARouter::", "The field 'index' is null, in class '" + MainActivity::class.java.name + "!")
        }
    }
}
