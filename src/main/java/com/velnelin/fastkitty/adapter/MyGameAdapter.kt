/*
 * Backs a RecyclerView list of games, where each row shows a logo, a title, a region button and an
 * accelerate button. The adapter owns the game list and the installed-package and version-name
 * lookups. Callers change the list through replaceGames, prependGame, moveGameToTop,
 * updateCurrentArea and removeGameByPackage, which send RecyclerView notifications for the rows
 * they change. Each holder debounces taps on its two buttons and passes them to the two listener
 * interfaces, along with its layout position and game. The accelerate button is styled by
 * GameButtonStyler, both at bind time and whenever the holder's observer fires.
 */
package com.velnelin.fastkitty.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.image.load
import app.image.url
import app.netutil.dpToPxInt
import app.ui.accelerate.GameButtonStyler
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ItemMyGameBinding
import com.velnelin.fastkitty.entity.Game

/**
 * Each holder subscribes to the accelerate status and download LiveData while its view is
 * attached, so the accelerate button restyles without a rebind.
 */
class MyGameAdapter(private val lifecycleOwner: LifecycleOwner) : RecyclerView.Adapter<MyGameAdapter.ViewHolder>() {
    /**
     * Kept in display order, so adapter position p is games[p] and getGame(p) throws for a
     * position outside the list.
     */
    private val games = ArrayList<Game>()
    private var onAccelerateClickListener: OnAccelerateClickListener? = null
    private var onGameAreaClickListener: OnGameAreaClickListener? = null
    /**
     * Passed as-is to GameButtonStyler on every bind and restyle, so it stays null there until
     * setInstalledPackages is called.
     */
    private var installedPackages: HashSet<String>? = null
    private var versionNames: HashMap<String, String>? = null

    override fun getItemCount(): Int {
        return games.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemMyGameBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(games[position])
    }

    /**
     * A null list is ignored and the current rows stay; a non-null list, even an empty one,
     * replaces every row and refreshes the whole view.
     */
    fun replaceGames(games: List<Game>?) {
        if (games != null) {
            this.games.clear()
            this.games.addAll(games)
            notifyDataSetChanged()
        }
    }

    fun getGame(p: Int): Game {
        return games[p]
    }

    fun prependGame(game: Game) {
        games.add(0, game)
        notifyItemInserted(0)
    }

    /**
     * The index is read before removal and used as the move source: with the game at index 3, the
     * list becomes the game followed by old items 0 to 2 and then 4 onward, and RecyclerView is
     * told item 3 moved to 0.
     */
    fun moveGameToTop(game: Game) {
        val index = games.indexOf(game)
        games.remove(game)
        games.add(0, game)
        notifyItemMoved(index, 0)
    }

    fun setOnAccelerateClickListener(listener: OnAccelerateClickListener) {
        this.onAccelerateClickListener = listener
    }

    fun setOnGameAreaClickListener(listener: OnGameAreaClickListener) {
        this.onGameAreaClickListener = listener
    }

    fun setInstalledPackages(packages: HashSet<String>?) {
        this.installedPackages = packages
    }

    fun findGameById(id: Int): Game? {
        for (it in games) {
            if (it.id == id) {
                return it
            }
        }
        return null
    }

    /**
     * Matches the stored game by id, not equality, then takes the area object from that game's own
     * areaList by id. Nothing changes and nothing is notified when both area ids are equal
     * (including both null), or when the target's area id is null or absent from the list.
     */
    fun updateCurrentArea(targetGame: Game) {
        for ((index, it) in games.withIndex()) {
            if (it.id == targetGame.id) {
                val currentAreaId = it.currentArea?.id
                val targetAreaId = targetGame.currentArea?.id
                if (currentAreaId == targetAreaId) {
                    return
                }
                for (area in it.areaList) {
                    if (targetAreaId != null && area.id == targetAreaId) {
                        it.currentArea = area
                        notifyItemChanged(index)
                        return
                    }
                }
            }
        }
    }

    fun getInstalledPackages(): HashSet<String>? {
        return installedPackages
    }

    /**
     * The holder keeps the game it was last bound to, and its click handlers and observer read it
     * when they run, so a recycled holder acts on the row it shows now.
     */
    inner class ViewHolder(private val binding: ItemMyGameBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var game: Game
            private set

        init {
            binding.areaBtn.setOnClickListener(object : View.OnClickListener {
                // Each listener object keeps its own timestamp, so the area and accelerate buttons
                // are debounced independently.
                private var lastClickTime: Long = 0
                override fun onClick(v: View) {
                    val now = System.currentTimeMillis()
                    val interval = now - lastClickTime
                    // The timestamp is updated even for a tap that is then dropped, so taps 500 ms
                    // apart keep suppressing each other until an 800 ms gap occurs. The first tap
                    // passes because lastClickTime starts at 0.
                    lastClickTime = now
                    // Ignore repeated clicks within 800 ms
                    if (interval < 800) {
                        return
                    }
                    // The area picker opens only when there is a choice to make, the same
                    // condition under which bind shows the arrow.
                    if (game.areaList.size > 1) {
                        onGameAreaClickListener?.onGameAreaClick(
                            layoutPosition,
                            game,
                            v as TextView
                        )
                    }
                }
            })
            binding.accelerateBtn.setOnClickListener(object : View.OnClickListener {
                private var lastClickTime: Long = 0
                override fun onClick(v: View) {
                    val now = System.currentTimeMillis()
                    val interval = now - lastClickTime
                    lastClickTime = now
                    // Ignore repeated clicks within 800 ms
                    if (interval < 800) {
                        return
                    }
                    onAccelerateClickListener?.onAccelerate(layoutPosition, game)
                }
            })
            // This observer can fire for a recycled holder, so it restyles from the holder's
            // current game and the adapter's current sets.
            val restyleObserver = Observer<Any?> {
                // The observer can fire before the first bind, and reading an uninitialized
                // lateinit game would throw.
                if (!this@ViewHolder::game.isInitialized) {
                    return@Observer
                }
                GameButtonStyler.applyButtonState(
                    binding.accelerateBtn,
                    game,
                    installedPackages,
                    versionNames,
                    null,
                    binding.downloadProgress
                )
            }
            GameButtonStyler.restyleWhileAttached(binding.root, lifecycleOwner, restyleObserver)
        }

        fun bind(game: Game): ItemMyGameBinding {
            this.game = game
            binding.titleView.text = game.title
            binding.logoView.url(game.logo)
            binding.logoView.load(
                game.logo, R.drawable.game_logo_default
            )
            // Falls back to the first area and writes it into the Game itself, so the choice
            // persists in the entity beyond this row.
            if (game.currentArea == null) {
                if (game.areaList.isNotEmpty()) {
                    game.currentArea = game.areaList[0]
                }
            }
            val currentArea = game.currentArea
            if (currentArea == null) {
                binding.areaBtn.visibility = View.GONE
            } else {
                binding.areaBtn.visibility = View.VISIBLE
                binding.areaBtn.text = currentArea.title
            }
            GameButtonStyler.applyButtonState(
                binding.accelerateBtn,
                game,
                installedPackages,
                versionNames,
                null,
                binding.downloadProgress
            )
            // With at most one area the button has 7 dp padding on both sides and no arrow. With
            // two or more, an arrow is drawn at the end and the end padding shrinks to 2 dp.
            // setBounds is needed because setCompoundDrawables draws with the bounds as given.
            val paddingStart = dpToPxInt(7)
            var arrowDrawable: Drawable? = null
            var paddingEnd = paddingStart
            if (game.areaList.size > 1) {
                arrowDrawable = ContextCompat.getDrawable(
                    binding.root.context,
                    R.drawable.game_item_arrow_down
                )
                arrowDrawable?.setBounds(
                    0,
                    0,
                    arrowDrawable.minimumWidth,
                    arrowDrawable.minimumHeight
                )
                paddingEnd = dpToPxInt(2)
            }
            // Passing a null drawable clears an arrow left by an earlier bind of this recycled
            // holder.
            binding.areaBtn.setCompoundDrawables(null, null, arrowDrawable, null)
            binding.areaBtn.setPadding(paddingStart, 0, paddingEnd, 0)
            return binding
        }
    }

    interface OnAccelerateClickListener {
        fun onAccelerate(position: Int, game: Game)
    }

    interface OnGameAreaClickListener {
        fun onGameAreaClick(position: Int, game: Game, areaView: TextView)
    }

    fun setVersionNames(versionNames: HashMap<String, String>?) {
        this.versionNames = versionNames
    }

    fun getVersionNames(): HashMap<String, String>? {
        return versionNames
    }

    fun getLifecycleOwner(): LifecycleOwner {
        return lifecycleOwner
    }

    /**
     * Returns the backing ArrayList itself, so later adapter changes show through it.
     */
    fun getGames(): List<Game> {
        return games
    }

    /**
     * Remove a game from the list by package name.
     */
    fun removeGameByPackage(packageName: String) {
        // Only the first game with this package is removed. Returning right after the removal
        // keeps the loop from going on over a list that has just changed.
        for (game in games) {
            if (packageName == game.packageName) {
                val position = games.indexOf(game)
                games.remove(game)
                notifyItemRemoved(position)
                return
            }
        }
    }

    /**
     * Check if a package name exists in the list.
     */
    fun containsPackage(packageName: String): Boolean {
        return games.any { packageName == it.packageName }
    }
}
