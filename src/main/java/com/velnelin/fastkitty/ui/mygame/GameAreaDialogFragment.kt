/*
 * Shows a game's areas in a three-column bottom-sheet grid and applies the area the user taps.
 * newInstance puts the game and its index into the arguments bundle, and onViewCreated reads them
 * and binds the host activity's GameAreaViewModel. A tap stores the tapped view in areaView.
 * switchArea then either applies the area at once or, while an acceleration runs, asks for
 * confirmation first. applyArea moves the highlight through selectedView, writes the result to
 * selectedIndex and dismisses the sheet.
 */
package com.velnelin.fastkitty.ui.mygame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.AccelerateManager
import app.dialog.CommonDialog
import app.netutil.EventTracker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.api.game.GameArea
import com.velnelin.fastkitty.entity.Game

class GameAreaDialogFragment : BottomSheetDialogFragment() {
    /**
     * Overwritten from the arguments in onViewCreated, where it becomes null only if no arguments
     * were set.
     */
    private var gameIndex: Int? = 0
    private var game: Game? = null
    private var gameAreaViewModel: GameAreaViewModel? = null

    companion object {

        fun newInstance(
            index: Int,
            game: Game
        ): GameAreaDialogFragment {
            val fragment = GameAreaDialogFragment()
            val bundle = Bundle()
            bundle.putInt("game_index", index)
            bundle.putParcelable("game", game)
            fragment.arguments = bundle
            return fragment
        }

        fun show2(
            activity: FragmentActivity,
            index: Int,
            game: Game
        ) = newInstance(index, game).show(activity.supportFragmentManager, "dialog")

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_dialog_game_area, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Scoped to the activity so that observers there receive the index written in applyArea.
        gameAreaViewModel = activity?.let { ViewModelProvider(it).get(GameAreaViewModel::class.java) }
        game = arguments?.getParcelable("game")
        gameIndex = arguments?.getInt("game_index")
        view.findViewById<RecyclerView>(R.id.dialog_fragment_recycle_view)?.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter =
                game?.areaList?.let {
                    AreaAdapter(
                        it
                    )
                }
        }
    }

    inner class AreaViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_game_area, parent, false)) {
        val areaText: TextView = itemView.findViewById(R.id.area_item)!!
    }

    private var selectedView: TextView? = null
    private var areaView: TextView? = null

    inner class AreaAdapter(private val mData: ArrayList<GameArea>) :
        RecyclerView.Adapter<AreaViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
            return AreaViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: AreaViewHolder, position: Int) {
            val area = mData[position]
            // This is an identity check, so only the list element that is the same instance as
            // currentArea is highlighted, not an equal copy.
            holder.areaText.isSelected = game?.currentArea === area
            holder.areaText.text = area.title
            holder.areaText.setOnClickListener {
                // Kept so that applyArea, which may run later from the confirm dialog, can
                // highlight this view.
                areaView = it as TextView
                switchArea(area = area)
                EventTracker.instance
                    .trackEvent("my_game_choose_area", mapOf("area" to "${position + 1}"))
            }
            // Remembered so that selectView can clear this highlight when another area is picked.
            if (holder.areaText.isSelected) selectedView = holder.areaText
        }

        override fun getItemCount(): Int {
            return mData.size
        }
    }

    private fun isCurrentGame(game: Game): Boolean {
        val currentGame = AccelerateManager.instance.currentGame
        val gameId = currentGame?.id
        // False when nothing is being accelerated.
        return (gameId != null) && game.id == gameId
    }

    private fun switchArea(area: GameArea) {
        // Trace while accelerating: picking the same game and the same area id applies with
        // updateIndex false, so selectedIndex gets -1 and currentArea is kept. A new area of the
        // same game, or any area of another game, first asks for confirmation. With no
        // acceleration running, the area is applied directly.
        val accelerating = AccelerateManager.instance.isAcceleratingValue()
        if (accelerating) {
            if (isCurrentGame(game!!)) {
                val gameArea = game?.currentArea
                if (isDifferentArea(gameArea, area)) {
                    showConfirmDialog(
                        area,
                        "切换区服可能会导致当前加速中断，确定切换？"
                    )
                } else applyArea(area, updateIndex = false)
            } else {
                showConfirmDialog(
                    area,
                    "切换游戏可能会导致当前加速中断，确定切换？"
                )
            }
        } else applyArea(area)
    }

    /**
     * Returns null when the fragment has no activity, and then nothing is shown or applied.
     */
    private fun showConfirmDialog(area: GameArea, message: String) = activity?.let { activity ->
        CommonDialog(activity, content = message).run {
            setCallback(object : CommonDialog.Callback() {
                override fun onConfirm() {
                    // The area is applied only from onConfirm.
                    applyArea(area)
                }
            })
            show()
        }
    }

    private fun applyArea(area: GameArea, updateIndex: Boolean = true) {
        areaView?.let { selectView(it) }
        if (updateIndex) {
            game?.currentArea = area
            // Posts the game index that was passed to newInstance.
            gameAreaViewModel?.selectedIndex?.value = gameIndex
        } else {
            // -1 signals that the same area was picked again and nothing changed.
            gameAreaViewModel?.selectedIndex?.value = -1
        }
        dismiss()
    }

    /**
     * Compares by id, so two null areas, or two areas with null ids, count as the same.
     */
    private fun isDifferentArea(area: GameArea?, otherArea: GameArea?) = area?.id != otherArea?.id

    private fun selectView(textView: TextView) {
        textView.isSelected = true
        // Keeps at most one highlighted view: the previous one is cleared unless it is the view
        // just selected.
        if (selectedView != null && selectedView !== textView) selectedView?.isSelected = false
        selectedView = textView
    }
}
