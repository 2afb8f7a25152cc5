/*
 * Shares the area dialog's result: a game index, or -1 when nothing changed.
 */
package com.velnelin.fastkitty.ui.mygame

import androidx.lifecycle.MutableLiveData
import com.velnelin.fastkitty.ui.BaseViewModel

class GameAreaViewModel : BaseViewModel() {

    val selectedIndex = MutableLiveData<Int>()

}
