/*
 * Bottom-anchored dialog that lists a game's areas in a three-column grid and reports the tapped
 * one. The binding and list are set up in the constructor, and onCreate later sizes and animates
 * the window. A tap dismisses the dialog, passes the chosen GameArea to the listener, and then
 * stores its id in AppPreferences under the game's id.
 */
package com.velnelin.fastkitty.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.netutil.AppPreferences

import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.api.game.GameArea
import com.velnelin.fastkitty.databinding.DialogGameAreaBinding
import com.velnelin.fastkitty.databinding.GameAreaDialogItemBinding
import com.velnelin.fastkitty.entity.Game

class GameAreaDialog(context: Context, private val game: Game, private val listener: OnGameAreaCheckedListener) :
    Dialog(context, R.style.manageDialog) {

    /**
     * Inflated with the dialog's own inflater as soon as the object is built, so the views exist
     * before init runs.
     */
    private val binding = DialogGameAreaBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        binding.list.run {
            // Three items per row, so seven areas fill three rows with one item in the last.
            layoutManager = GridLayoutManager(context, 3)
            // The adapter reads game.areaList directly, so it shows that list's contents at bind
            // time.
            adapter = ItemAdapter(game.areaList)
            // A zero change duration stops the crossfade when an item is rebound.
            itemAnimator?.changeDuration = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            // The attributes are assigned back to the window so the bottom gravity, full width and
            // wrap-content height take effect.
            attributes = window?.attributes?.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        window?.setWindowAnimations(R.style.manageDialogStyle)
    }

    inner class ItemAdapter(private val gameAreas: ArrayList<GameArea>) :
        RecyclerView.Adapter<ItemAdapter.ViewHolder>() {

        inner class ViewHolder(val binding: GameAreaDialogItemBinding) : RecyclerView.ViewHolder(binding.root) {

            init {
                // Registered once per holder, so the item is looked up at tap time through
                // bindingAdapterPosition rather than at bind time.
                binding.areaItem.setOnClickListener {
                    // The dialog closes first, then the listener is called, then the choice is
                    // saved.
                    dismiss()
                    gameAreas[bindingAdapterPosition].let {
                        listener.onGameAreaChecked(it)
                    }
                    // The area is indexed again here, and its id is stored under the game's id.
                    AppPreferences.setLastSelectedGameArea(game.id, gameAreas[bindingAdapterPosition].id)
                }
            }

            fun bind(gameArea: GameArea, position: Int) {
                binding.areaItem.text = gameArea.title
            }

        }

        override fun getItemCount(): Int = gameAreas.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(gameAreas[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return GameAreaDialogItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).let {
                ViewHolder(it)
            }
        }

    }

    /**
     * Implemented by the caller to receive the area that was tapped.
     */
    interface OnGameAreaCheckedListener {
        fun onGameAreaChecked(gameArea: GameArea)
    }

}
