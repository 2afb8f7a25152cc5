/*
 * Shows a game download section and a game update section in one RecyclerView. The two sections
 * live in downloadList and updateList, and each starts with a title string once games are added.
 * The setters rebuild items as downloadList followed by updateList, and the class of each entry
 * picks the row type. Download rows subscribe to DownloadManager.downloadLiveData while attached
 * and redraw from the task state looked up by package name, writing a status code back onto the
 * GameDownloadInfo. Button taps in both game row kinds are handed to the
 * OnDownloadStatusBtnClickListener passed in.
 */
package com.velnelin.fastkitty.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.DownloadManager
import app.download3.GameDownloadInfo
import app.image.load
import app.netutil.FileSizeUtil
import app.netutil.dpToPxInt
import com.bumptech.glide.Glide
import com.google.android.material.shape.CornerFamily
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ItemDownloadGameBinding
import com.velnelin.fastkitty.databinding.ItemTitleBinding
import com.velnelin.fastkitty.databinding.ItemUpdateGameBinding
import com.velnelin.fastkitty.entity.Game

class DownloadGameListAdapter(private val lifecycleOwner: LifecycleOwner,private val onDownloadStatusBtnClickListener: OnDownloadStatusBtnClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row type codes returned by getItemViewType; onCreateViewHolder treats any code other than
     * the download and title codes as an update row.
     */
    private val downloadViewType = 0
    private val titleViewType = 1;
    private val updateViewType = 2;

    /**
     * What the RecyclerView shows. The setters rebuild it as downloadList followed by updateList,
     * so every update row's position is shifted by the size of downloadList.
     */
    private val items = ArrayList<Any>()
    /**
     * Both section lists hold Any because each mixes its title String with its game objects.
     */
    private val downloadList = ArrayList<Any>()
    private val updateList = ArrayList<Any>()
    /**
     * Previous version for each package name, shown struck through on update rows; setUpdateGames
     * replaces the whole map.
     */
    private var versions = hashMapOf<String, String>()

    fun showDownloadList() {
        // Clears updateList itself, not only the display, so a later setter that rebuilds from
        // both lists still shows no updates until setUpdateGames adds them again.
        updateList.clear()
        items.clear()
        items.addAll(downloadList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Dispatch is by runtime class: Game is an update row, String is a title, and every other
        // object, including GameDownloadInfo, is a download row.
        return if (items[position] is Game) updateViewType else if (items[position] is String) titleViewType else downloadViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DownloadViewHolder -> {
                // The as? casts give null if an entry does not match its holder, and bindGame then
                // leaves the row unchanged.
                holder.bindGame(items[position] as? GameDownloadInfo, position)
            }
            is TitleViewHolder -> {
                holder.bindTitle(items[position], position)
            }
            is UpdateViewHolder -> {
                holder.bindGame(items[position] as? Game, position)
            }
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == downloadViewType) {
            val binding = ItemDownloadGameBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = DownloadViewHolder(binding)
        } else if (viewType == titleViewType) {
            val binding = ItemTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = TitleViewHolder(binding)
        } else {
            val binding = ItemUpdateGameBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = UpdateViewHolder(binding)
        }
        return holder
    }

    fun getUpdateCount():Int {
        // Counts the update section's title as well, so three update games give 4 and an empty
        // section gives 0.
        return updateList.size
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is DownloadViewHolder) {
            // Only attached download rows listen, so off-screen recycled holders do not redraw. If
            // the LiveData already holds a value and the owner is active, the new observer
            // receives it at once and the row refreshes.
            DownloadManager.downloadLiveData.observe(lifecycleOwner, holder.downloadObserver)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is DownloadViewHolder) {
            // Pairs with the observe call above. Each holder's observer is a distinct object, so
            // removing it leaves the other rows subscribed.
            DownloadManager.downloadLiveData.removeObserver(holder.downloadObserver)
        }
    }

    fun showUpdateList() {
        // Clears downloadList itself, so a later rebuild from both lists shows no downloads until
        // setDownloadGames adds them again.
        downloadList.clear()
        items.clear()
        items.addAll(updateList)
        notifyDataSetChanged()
    }

    fun addTitles(list: List<String>?, section: Int, notify: Boolean = true) {
        // Appends the strings to downloadList when section is 0 and to updateList for any other
        // value, then rebuilds items. The list must not be null, and an empty list changes
        // nothing. Passing notify false lets a caller that notifies afterwards skip this refresh.
        if (list!!.size > 0) {
            if (section == 0) {
                downloadList.addAll(list)
                items.clear()
                items.addAll(downloadList + updateList)
                if (notify)
                    notifyDataSetChanged()
            } else {
                updateList.addAll(list)
                items.clear()
                items.addAll(downloadList + updateList)
                if (notify)
                    notifyDataSetChanged()
            }
        }
    }

    /**
     * 显示下载列表
     */
    fun setDownloadGames(list: List<GameDownloadInfo>?, replace: Boolean,notify:Boolean) {
        // A null or empty list only matters with replace: the download section, title included, is
        // then dropped and only the update section remains.
        if (list == null || list.isEmpty()) {
            if (replace) {
                downloadList.clear()
                items.clear()
                items.addAll(updateList)
                if (notify)
                    notifyDataSetChanged()
            }
        } else {
            if (replace) {
                downloadList.clear()
            }
            // The title is added before the first games so that it heads the section.
            if (downloadList.isEmpty())
                addTitles(listOf("游戏下载"), 0,notify)
            // Example: replace true with games A and B gives downloadList [title, A, B]. A second
            // call without replace and game C gives [title, A, B, C], with no second title.
            downloadList.addAll(list)
            items.clear()
            items.addAll(downloadList + updateList)
            if (notify)
                notifyDataSetChanged()
        }
    }

    /**
     * 显示更新列表
     */
    fun setUpdateGames(list: List<Game>?, version: HashMap<String, String>, replace: Boolean) {
        // Unlike setDownloadGames, this method always notifies. A null or empty list with replace
        // drops the whole update section.
        if (list == null || list.isEmpty()) {
            if (replace) {
                updateList.clear()
                items.clear()
                items.addAll(downloadList)
                notifyDataSetChanged()
            }
        } else {
            if (replace) {
                updateList.clear()
            }
            // The title is added before the first games so that it heads the section.
            if (updateList.isEmpty())
                addTitles(listOf("游戏更新"), 1)
            updateList.addAll(list)
            items.clear()
            items.addAll(downloadList + updateList)
            notifyDataSetChanged()
        }
        // Runs on every call, including an empty list without replace, so the version map is
        // replaced even when the rows are not.
        this.versions = version
    }

    /**
     * Same value as getItemCount: all rows, titles included.
     */
    fun getDisplayCount(): Int {
        return items.size
    }

    /**
     * Row for one GameDownloadInfo. game holds the last bound entry and is read by the observer
     * and by both click listeners.
     */
    inner class DownloadViewHolder(
            private val ui: ItemDownloadGameBinding
    ) : RecyclerView.ViewHolder(ui.root) {

        lateinit var game: GameDownloadInfo

        val downloadObserver: Observer<Boolean>

        init {
            // Each holder has its own observer, registered while its row is attached to the
            // window. On every change it redraws whichever game the holder last bound.
            downloadObserver = object : Observer<Boolean> {

                override fun onChanged(value: Boolean?) {
                    // Skips changes that arrive before any game has been bound to this holder.
                    if (!::game.isInitialized) {
                        return
                    }
                    // The Boolean value is ignored; every change redraws the row from the current
                    // task state.
                    updateDownloadButton(ui.downloadStatusBtn,game,ui.downloadProgress,ui.upNodeMsgView,ui.downNodeMsgView)
                }
            }
            ui.downloadStatusBtn.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    // Sends the holder's current game, so after the holder is rebound the click
                    // refers to the new entry.
                    onDownloadStatusBtnClickListener.onStatusButtonClick(game)
                }
            })
            ui.downloadDeleteView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    // The delete view reports through onDownloadButtonClick, passing the view's
                    // context.
                    onDownloadStatusBtnClickListener.onDownloadButtonClick(v.context, game, !::game.isInitialized)
                }
            })
        }

        fun bindGame(game: GameDownloadInfo?, position: Int): ItemDownloadGameBinding {
            game?.let {
                this.game = it
                ui.gameLogoView.apply {
                    // The 16 dp corner radius is converted to pixels and reapplied on every bind.
                    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                            .setAllCorners(CornerFamily.ROUNDED, dpToPxInt(16).toFloat())
                            .build()
                }
                if (it.appIcon.isEmpty()) {
                    // Clearing cancels any Glide request still pending from an earlier binding of
                    // this recycled view, so that request cannot overwrite the default image.
                    Glide.with(ui.gameLogoView.context)
                            .clear(ui.gameLogoView)
                    ui.gameLogoView.setImageResource(R.drawable.ic_default_item)
                } else {
                    ui.gameLogoView.load(it.appIcon,R.drawable.ic_default_item)
                }
                // Draws the download state at bind time instead of waiting for the next LiveData
                // change.
                updateDownloadButton(ui.downloadStatusBtn,it,ui.downloadProgress,ui.upNodeMsgView,ui.downNodeMsgView)
                ui.titleView.text = it.appName
            }
            return ui
        }
    }

    inner class TitleViewHolder(val ui: ItemTitleBinding) :
            RecyclerView.ViewHolder(ui.root) {

        fun bindTitle(msg: Any?, position: Int): ItemTitleBinding {
            // Any value is turned into a string, so a null entry would show the text null.
            ui.tvGameDownload.text = "$msg"
            return ui
        }
    }

    inner class UpdateViewHolder(
            val ui: ItemUpdateGameBinding
    ) : RecyclerView.ViewHolder(ui.root) {

        /**
         * Set on each bind and read by the update button's click listener.
         */
        lateinit var games: Game

        init {
            ui.updateStatusBtn.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    onDownloadStatusBtnClickListener.onUpdateButtonClick(games)
                }
            })
        }

        fun bindGame(game: Game?, position: Int): ItemUpdateGameBinding {
            game?.let {
                this.games = it
                ui.gameLogoView.apply {
                    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                            .setAllCorners(CornerFamily.ROUNDED, dpToPxInt(16).toFloat())
                            .build()
                }
                if (it.logo.isEmpty()) {
                    Glide.with(ui.gameLogoView.context)
                            .clear(ui.gameLogoView)
                    ui.gameLogoView.setImageResource(R.drawable.ic_default_item)
                } else {
                    ui.gameLogoView.load(it.logo,R.drawable.ic_default_item)
                }
                ui.titleView.text = it.title
                // Old version from versions, struck through. A package missing from the map is
                // shown as vnull.
                val leftVersionSpan = SpannableString("v${versions[it.packageName]}")
                leftVersionSpan.setSpan(StrikethroughSpan(), 0, leftVersionSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val rightVersionSpan = SpannableString("v${it.version}")
                rightVersionSpan.setSpan(ForegroundColorSpan(Color.parseColor("#CE4527")), 0, rightVersionSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The result reads old version, two spaces, new version, for example v1.2  v1.3.
                val spanBuilder = SpannableStringBuilder(leftVersionSpan)
                spanBuilder.append("  ")
                spanBuilder.append(rightVersionSpan)
                ui.leftNodeMsgView.text = spanBuilder
            }
            return ui
        }
    }

    /**
     * Maps the task's state code to the button, progress and message views and records a status
     * code on game: 6 while downloading, 7 failed or waiting, 9 paused, 8 ready to install, and 5
     * when no task exists. bar and view may be null and are then skipped. A state code that
     * matches no branch only hides bar, so a recycled row keeps its previous texts and status.
     */
    fun updateDownloadButton(text: TextView, game: GameDownloadInfo, bar: ProgressBar?, upText: TextView, view:TextView?) {
        // Hidden first, so only the branches that set it visible show progress.
        bar?.visibility = View.GONE
        val task = DownloadManager.downloadManager.getTask(game.packageName)
        if (task != null) {
            when (task.state) {
                // downloading
                0, 1 -> {
                    text.setBackgroundResource(R.drawable.btn_bg_download_idle)
                    text.setTextColor(Color.parseColor("#FFFFFF"))
                    text.text = task.percentText
                    bar?.visibility = View.VISIBLE
                    // Integer division drops the last digit, so a progressTenths of 457 puts the
                    // bar at 45.
                    bar?.progress = task.progressTenths / 10
                    // Clears any warning icon that the failure branch left on a recycled row.
                    upText.setCompoundDrawables(null, null, null, null)
                    // The total is the package size plus the combined size of its obb files.
                    upText.text = "${FileSizeUtil.instance.formatSize(task.completedBytes, true)} / ${
                        FileSizeUtil.instance.formatSize(
                            game.size + FileSizeUtil.instance.totalObbSize(game.obbList)
                        )
                    }"
                    view?.visibility = View.VISIBLE
                    view?.setTextColor(Color.parseColor("#2C7DFB"))
                    view?.text = task.speedText
                    game.status = 6
                }
                // failed, or waiting for a free download slot
                7, 8 -> {
                    val downloadInfo = DownloadManager.findDownloadInfo(game.packageName)
                    // Only an explicit true counts as waiting; a missing record or any other value
                    // shows the retry state.
                    val isWaiting = downloadInfo != null && downloadInfo.isWait == true
                    text.setBackgroundResource(
                            if (isWaiting)
                                R.drawable.btn_bg_download_idle
                            else
                                R.drawable.bg_download_running
                    )
                    text.setTextColor(Color.parseColor(if (isWaiting) "#24B0FF" else "#FFFFFF"))
                    text.text = if (isWaiting) "等待" else "重试"
                    if (isWaiting) {
                        upText.setCompoundDrawables(null, null, null, null)
                        upText.text = "最多同时下载1个游戏"
                    } else {
                        val unusualDrawable = upText.resources.getDrawable(R.drawable.ic_download_unusual)
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to 14 dp square first.
                        unusualDrawable.setBounds(0, 0, dpToPxInt(14), dpToPxInt(14))
                        upText.setCompoundDrawables(unusualDrawable, null, null, null)
                        upText.text = "下载异常，请重试"
                    }
                    view?.visibility = View.GONE
                    game.status = 7
                }
                // paused
                2, 3, 12, 21 -> {
                    val downloadInfo = DownloadManager.findDownloadInfo(game.packageName)
                    val isWaiting = downloadInfo != null && downloadInfo.isWait == true
                    text.setBackgroundResource(R.drawable.btn_bg_download_idle)
                    text.setTextColor(Color.parseColor(if (isWaiting) "#24B0FF" else "#FFFFFF"))
                    text.text = if (isWaiting) "等待" else "继续"
                    // A waiting task keeps the bar hidden and shows the download limit message
                    // instead of sizes.
                    if (!isWaiting) {
                        bar?.visibility = View.VISIBLE
                        bar?.progress = task.progressTenths / 10
                    }
                    upText.setCompoundDrawables(null, null, null, null)
                    if (isWaiting) {
                        upText.text = "最多同时下载1个游戏"
                    } else {
                        upText.text = "${FileSizeUtil.instance.formatSize(task.completedBytes, true)} / ${
                            FileSizeUtil.instance.formatSize(
                                game.size + FileSizeUtil.instance.totalObbSize(game.obbList)
                            )
                        }"
                    }
                    if (isWaiting) {
                        view?.visibility = View.GONE
                    } else {
                        view?.visibility = View.VISIBLE
                        view?.setTextColor(Color.parseColor("#838AAD"))
                        view?.text = "暂停中"
                    }
                    game.status = 9
                }
                // finished, ready to install
                4, 17 -> {
                    text.setBackgroundResource(R.drawable.bg_download_install)
                    text.setTextColor(Color.parseColor("#FFFFFF"))
                    text.text = "安装"
                    upText.setCompoundDrawables(null, null, null, null)
                    upText.text = "下载完成，请安装"
                    view?.visibility = View.GONE
                    game.status = 8
                }
            }
        } else {
            // A package with no task is shown as waiting for a free download slot.
            text.setBackgroundResource(R.drawable.btn_bg_download_idle)
            text.setTextColor(Color.parseColor("#24B0FF"))
            text.text = "等待"
            upText.setCompoundDrawables(null, null, null, null)
            upText.text = "最多同时下载1个游戏"
            view?.visibility = View.GONE
            game.status = 5
        }
    }

    fun removeUpdateGame(game:Game?) {
        // Removes the first equal Game from both lists. The update title stays even when no update
        // games are left.
        game?.let {
            updateList.remove(it)
            items.remove(it)
            notifyDataSetChanged()
        }
    }

    /**
     * The delete view fires onDownloadButtonClick, the status button fires onStatusButtonClick,
     * and an update row's button fires onUpdateButtonClick.
     */
    interface OnDownloadStatusBtnClickListener {

        fun onDownloadButtonClick(context: Context,game: GameDownloadInfo, unbound: Boolean)

        fun onUpdateButtonClick(game: Game)

        fun onStatusButtonClick(game: GameDownloadInfo)
    }
}
