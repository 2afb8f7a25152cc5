/*
 * Lists discover games with a rank, logo, title, area names and an accelerate button. The host
 * fills the list through updateGames and may set the install and version lookups. These lookups
 * are read on every bind and each time a holder's observer fires, so the button is restyled both
 * when a row is bound and when status changes while the row is on screen. Ranks come from the
 * adapter position, which is why removal rebinds the rows after the removed one. Taps on the
 * button go to the listener with the game and its current position.
 */
package com.velnelin.fastkitty.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.image.load
import app.netutil.dpToPxInt
import app.ui.accelerate.GameButtonStyler
import com.google.android.material.shape.CornerFamily
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ItemDiscoverGameBinding
import com.velnelin.fastkitty.entity.Game

/**
 * installedPackages, versionCodes and versionNames are passed as-is to GameButtonStyler;
 * they may stay null.
 */
class GameListAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val accelerateListener: OnAccelerateBtnClickListener
) : RecyclerView.Adapter<GameListAdapter.ViewHolder>() {

    interface OnAccelerateBtnClickListener {
        fun onAccelerateClick(game: Game, position: Int)
    }

    /**
     * The order of this list defines the ranks, and every change to it below is followed by a
     * notify call.
     */
    private val games = mutableListOf<Game>()
    
    /**
     * Setting these sends no notify; rows see new values on their next bind or observer update.
     */
    var installedPackages: HashSet<String>? = null
    var versionCodes: HashMap<String, Long>? = null
    var versionNames: HashMap<String, String>? = null

    inner class ViewHolder(private val binding: ItemDiscoverGameBinding) : RecyclerView.ViewHolder(binding.root) {
        private var game: Game? = null

        // Restyles whatever game the holder currently shows, on accelerate status and download
        // progress changes, with the same inputs as bind. game is null until the first bind, so
        // updates before that are ignored.
        private val buttonStateObserver = Observer<Any?> {
            game?.let { currentGame ->
                GameButtonStyler.applyButtonState(
                    binding.accelerateBtn,
                    currentGame,
                    installedPackages,
                    versionNames,
                    versionCodes,
                    binding.downloadProgress
                )
            }
        }

        init {
            binding.accelerateBtn.setOnClickListener {
                // Read at tap time so the listener gets the row's current index; NO_POSITION means
                // the row's place in the adapter is not known, so the tap is dropped.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                accelerateListener.onAccelerateClick(games[position], position)
            }

            // The observer is registered for the adapter's lifecycleOwner while the holder's view
            // is attached.
            GameButtonStyler.restyleWhileAttached(binding.root, lifecycleOwner, buttonStateObserver)
        }

        fun bind(game: Game, position: Int): ItemDiscoverGameBinding {
            this.game = game
            val rank = position + 1

            // 设置排名显示
            if (position < 3) {
                // The top three rows use a drawable looked up by name, so position 0 loads
                // png_discover_game_rank1 and position 2 loads png_discover_game_rank3; the number
                // text is cleared and made invisible rather than gone, so it keeps its space.
                val logoRes = binding.root.context.resources.getIdentifier(
                    "png_discover_game_rank${rank}",
                    "drawable",
                    binding.root.context.packageName
                )
                binding.rankLogoView.setImageResource(logoRes)
                binding.rankLogoView.visibility = View.VISIBLE
                binding.rankTextView.visibility = View.INVISIBLE
                binding.rankTextView.text = ""
            } else {
                // From position 3 on, the rank is shown as text, e.g. position 5 shows "6".
                binding.rankLogoView.visibility = View.GONE
                binding.rankTextView.visibility = View.VISIBLE
                binding.rankTextView.text = rank.toString()
            }

            // 设置游戏logo
            binding.gameLogoView.apply {
                // 设置圆角
                shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                    .setAllCorners(CornerFamily.ROUNDED, dpToPxInt(16).toFloat())
                    .build()

                if (game.logo.isEmpty()) {
                    // Clearing the pending Glide load stops a recycled view from showing the
                    // previous game's logo when that request finishes.
                    com.bumptech.glide.Glide.with(context).clear(this)
                    setImageResource(R.drawable.png_default)
                } else {
                    load(game.logo, R.drawable.png_default)
                }
            }

            // 设置游戏标题
            binding.titleView.text = game.title

            // 设置节点消息
            game.areaList?.let { areas ->
                if (areas.isNotEmpty()) {
                    val spannableBuilder = SpannableStringBuilder()
                    // Titles are joined with a coloured " | ", so areas titled A and B read "A |
                    // B"; an empty or null list blanks the text so a recycled row keeps no old
                    // areas.
                    areas.forEachIndexed { index, area ->
                        if (index > 0) {
                            val separator = SpannableString("|").apply {
                                setSpan(
                                    ForegroundColorSpan(Color.parseColor("#303142")),
                                    0,
                                    length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                            spannableBuilder.append(" ")
                                .append(separator)
                                .append(" ")
                        }
                        spannableBuilder.append(area.title)
                    }
                    binding.nodeMsgView.text = spannableBuilder
                } else {
                    binding.nodeMsgView.text = ""
                }
            } ?: run {
                binding.nodeMsgView.text = ""
            }

            // Styled last, with the same inputs the observer uses, so bind and later status
            // updates agree.
            GameButtonStyler.applyButtonState(
                binding.accelerateBtn,
                game,
                installedPackages,
                versionNames,
                versionCodes,
                binding.downloadProgress
            )

            return binding
        }

    }

    override fun getItemCount(): Int = games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDiscoverGameBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(games[position], position)
    }

    /**
     * clear=true replaces the list and clear=false appends to it; a null list with clear=true
     * empties it, and a null list with clear=false changes nothing and sends no notify.
     */
    fun updateGames(newGames: List<Game>?, clear: Boolean) {
        if (newGames == null) {
            if (clear) {
                games.clear()
                notifyDataSetChanged()
            }
        } else {
            if (clear) {
                games.clear()
            }
            games.addAll(newGames)
            notifyDataSetChanged()
        }
    }

    /**
     * Only the first game with that package is removed. Its index is read before removal so
     * notifyItemRemoved gets the old position; the rows below are rebound for their new ranks.
     */
    fun removeGameByPackage(packageName: String) {
        games.find { it.packageName == packageName }?.let { game ->
            val index = games.indexOf(game)
            games.remove(game)
            notifyItemRemoved(index)
            notifyItemRangeChanged(index, games.size - index)
        }
    }
}
