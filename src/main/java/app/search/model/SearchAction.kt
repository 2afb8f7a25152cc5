package app.search.model

import android.os.Bundle

/**
 * 搜索行为
 */
class SearchAction(val action: String, val bundle: Bundle? = null)
