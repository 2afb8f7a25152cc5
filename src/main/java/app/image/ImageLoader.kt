/*
 * Adds Glide loading shortcuts to ImageView: load shows a placeholder unless placeholderId is -1,
 * and url shows a default icon for an empty string.
 */
package app.image

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velnelin.fastkitty.R

fun ImageView.load(url: String, placeholderId: Int) {
    Glide.with(context).load(url).apply {
        if (placeholderId != -1) {
            placeholder(placeholderId)
        }
    }.into(this)
}
fun ImageView.url(value: String) {
    if (TextUtils.isEmpty(value)) {
        setImageResource(R.drawable.game_icon_default)
    } else {
        Glide.with(context).load(value).into(this)
    }
}
