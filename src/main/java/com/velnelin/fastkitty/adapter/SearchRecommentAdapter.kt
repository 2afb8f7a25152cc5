/*
 * Feeds a RecyclerView of recommended games, with a logo, name and accelerate button in each row.
 * replaceGames and removeGameByPackageName edit the private games list and notify the adapter.
 * Each ViewHolder keeps the last bound game, so its observer, registered through
 * GameButtonStyler.restyleWhileAttached, can reapply the button state between binds. Button state
 * is computed from the three nullable lookup fields assigned by the owner. Clicks go to the
 * listener with the game found at the row's current position.
 */
package com.velnelin.fastkitty.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.image.load
import app.netutil.dpToPxInt
import app.ui.accelerate.GameButtonStyler
import com.bumptech.glide.Glide
import com.google.android.material.shape.CornerFamily
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ItemSearchRecommentBinding
import com.velnelin.fastkitty.entity.Game

class SearchRecommentAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val onAccelerateBtnClickListener: OnAccelerateBtnClickListener
) : RecyclerView.Adapter<SearchRecommentAdapter.ViewHolder>() {

    interface OnAccelerateBtnClickListener {
        fun onAccelerateBtnClick(game: Game, position: Int)
    }

    /**
     * These lookups are read on each bind and each observer callback. Setting them does not notify
     * the adapter, so visible rows are not restyled by the assignment itself.
     */
    var installedPackages: HashSet<String>? = null
    var versionNames: HashMap<String, String>? = null
    var versionCodes: HashMap<String, Long>? = null
    private val games = mutableListOf<Game>()

    override fun getItemCount() = games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchRecommentAdapter.ViewHolder {
        return ViewHolder(ItemSearchRecommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: SearchRecommentAdapter.ViewHolder, position: Int) {
        holder.bind(games[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceGames(gameList: List<Game>?) {
        if (gameList != null) {
            games.clear()
            games.addAll(gameList)
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(private val binding: ItemSearchRecommentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        var game: Game? = null
            private set

        // Registered while the row is attached to the window; it follows the last bound game.
        private val restyleObserver = Observer<Any?> { _ ->
            val g = game ?: return@Observer
            GameButtonStyler.applyButtonState(binding.accelerateBtn, g, installedPackages, versionNames, versionCodes, binding.downloadProgress)
        }

        init {
            binding.accelerateBtn.setOnClickListener {
                // The game is taken from the list at click time. A row at NO_POSITION, such as one
                // being removed, ignores the click.
                val pos = bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                onAccelerateBtnClickListener.onAccelerateBtnClick(games[pos], pos)
            }
            GameButtonStyler.restyleWhileAttached(binding.root, lifecycleOwner, restyleObserver)
        }


        /**
         * Resets the corner shape, logo, name and button on every call, because a recycled holder
         * still shows the previous game.
         */
        fun bind(game: Game) = binding.apply {
            this@ViewHolder.game = game
            // logo 圆角
            gameLogoView.shapeAppearanceModel = gameLogoView.shapeAppearanceModel.toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, dpToPxInt(16).toFloat())
                .build()

            if (game.logo.isEmpty()) {
                // Clear the slot to avoid displaying a recycled image when placeholder is set
                Glide.with(gameLogoView.context).clear(gameLogoView)
                gameLogoView.setImageResource(R.drawable.sprktd_daytrialstamp)
            } else {
                // A non-empty logo is handed to load together with the same placeholder drawable
                // used for an empty logo.
                gameLogoView.load(game.logo, R.drawable.sprktd_daytrialstamp)
            }
            gameNameView.text = game.title

            GameButtonStyler.applyButtonState(binding.accelerateBtn, game, installedPackages, versionNames, versionCodes, binding.downloadProgress)

        }
    }

    fun removeGameByPackageName(packageName: String) {
        // Removes only the first match; any duplicates stay. An unknown package name leaves the
        // list unchanged and sends no notification.
        val index = games.indexOfFirst { it.packageName == packageName }
        if (index != -1){
            games.removeAt(index)
            notifyItemRemoved(index)
        }
    }

}
