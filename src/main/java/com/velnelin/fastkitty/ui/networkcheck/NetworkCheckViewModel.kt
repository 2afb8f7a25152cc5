/*
 * Empty view model for NetworkCheckFragment; everything comes from BasePullToRefreshViewModel.
 */
package com.velnelin.fastkitty.ui.networkcheck

import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class NetworkCheckViewModel : BasePullToRefreshViewModel() {


}
