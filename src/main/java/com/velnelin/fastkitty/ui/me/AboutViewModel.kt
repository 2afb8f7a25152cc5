/*
 * Empty view model for AboutFragment; it holds no state of its own.
 */
package com.velnelin.fastkitty.ui.me

import com.velnelin.fastkitty.ui.BaseViewModel

class AboutViewModel : BaseViewModel() {

}
