/*
 * Backs a RecyclerView of search results: replaceGames, clearGames and removeGameByPackageName
 * edit the private games list and notify the adapter, and each ViewHolder shows one game's logo,
 * title, area line and accelerate button. The button's state comes from
 * GameButtonStyler.applyButtonState, which receives the three nullable lookup fields that the
 * owner assigns. That call runs on every bind, and again whenever the holder's observer fires
 * while the holder is attached. A click is resolved through the holder's current adapter position
 * and passed to the listener given at construction.
 */
package com.velnelin.fastkitty.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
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
import com.velnelin.fastkitty.databinding.ItemSearchGameResultBinding
import com.velnelin.fastkitty.entity.Game

class SearchGameResultAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val onAccelerateBtnClickListener: OnAccelerateBtnClickListener
) : RecyclerView.Adapter<SearchGameResultAdapter.ViewHolder>() {

    interface OnAccelerateBtnClickListener {
        fun onAccelerateBtnClick(game: Game, position: Int)
    }

    /**
     * These lookups are read at each bind and at each observer callback, and passed on as they
     * are, null included. Assigning them does not notify the adapter, so rows already on screen
     * keep their style until they are rebound or restyled by the observer.
     */
    var installedPackages: HashSet<String>? = null
    var versionNames: HashMap<String, String>? = null
    var versionCodes: HashMap<String, Long>? = null
    private val games = mutableListOf<Game>()

    override fun getItemCount() = games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchGameResultAdapter.ViewHolder {
        return ViewHolder(ItemSearchGameResultBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: SearchGameResultAdapter.ViewHolder, position: Int) {
        holder.bind(games[position], position)
    }

    inner class ViewHolder(private val binding: ItemSearchGameResultBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the last game passed to bind. It is null until the first bind, and only bind sets
         * it, so the observer works on the row's current content.
         */
        var game: Game? = null
            private set

        /**
         * The emitted value is ignored. Each emission reapplies the button state for the bound
         * game, and nothing happens before the first bind.
         */
        private val buttonStateObserver = Observer<Any?> { _ ->
            val g = game ?: return@Observer
            GameButtonStyler.applyButtonState(binding.accelerateBtn, g, installedPackages, versionNames, versionCodes, binding.downloadProgress)
        }

        init {
            binding.accelerateBtn.setOnClickListener {
                // The game is looked up in the list at click time, not taken from the bound game
                // field. A click while the position is NO_POSITION, such as during the row's
                // removal, is dropped.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onAccelerateBtnClickListener.onAccelerateBtnClick(games[position], position)
            }

            // Observers are registered while the holder's view is attached, so after recycling
            // they restyle whichever game the holder was bound to last.
            GameButtonStyler.restyleWhileAttached(binding.root, lifecycleOwner, buttonStateObserver)
        }


        /**
         * Sets every view on each call, because a recycled holder still carries the previous
         * game's content.
         */
        fun bind(game: Game, position: Int) = binding.apply {
            this@ViewHolder.game = game
            // logo 圆角
            gameLogoView.shapeAppearanceModel = gameLogoView.shapeAppearanceModel.toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, dpToPxInt(16).toFloat())
                .build()

            if (game.logo.isEmpty()) {
                // Clear the slot to avoid showing a stale image from RecyclerView recycling
                Glide.with(gameLogoView.context).clear(gameLogoView)
                gameLogoView.setImageResource(R.drawable.sprktd_daytrialstamp)
            } else {
                gameLogoView.load(game.logo, R.drawable.sprktd_daytrialstamp)
            }
            titleView.text = game.title

            // Node message: show available areas; clear when empty
            val areas = game.areaList
            // Example: areas titled A, B and C give "A | B | C", with only the pipes coloured. A
            // null or empty list blanks the view, so a recycled row shows no old areas.
            if (areas.isNullOrEmpty()) {
                nodeMsgView.text = ""
            } else {
                val sb = SpannableStringBuilder()
                areas.forEachIndexed { index, area ->
                    if (index > 0) {
                        val sep = SpannableString("|")
                        sep.setSpan(ForegroundColorSpan(Color.parseColor("#303142")), 0, sep.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.append(" ")
                        sb.append(sep)
                        sb.append(" ")
                    }
                    sb.append(area.title)
                }
                nodeMsgView.text = sb
            }

            GameButtonStyler.applyButtonState(binding.accelerateBtn, game, installedPackages, versionNames, versionCodes, binding.downloadProgress)

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearGames() {
        games.clear()
        notifyDataSetChanged()
    }

    fun removeGameByPackageName(packageName: String) {
        // Removes only the first game with this package name; any duplicates stay. If there is no
        // match, nothing changes and no notification is sent.
        val index = games.indexOfFirst { it.packageName == packageName }
        if (index != -1){
            games.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * A null list empties the adapter, the same as clearGames. Otherwise the items are copied in,
     * so later changes to gameList do not reach the adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun replaceGames(gameList: List<Game>?) {
        games.clear()
        if (gameList != null) {
            games.addAll(gameList)
        }
        notifyDataSetChanged()
    }
}
