/*
 * Adds nothing to BasePullToRefreshViewModel and gives the error fragment its own view model type.
 */
package com.velnelin.fastkitty.ui.networkcheck

import com.velnelin.fastkitty.ui.loadbase.BasePullToRefreshViewModel

class NetworkCheckErrorViewModel: BasePullToRefreshViewModel()
