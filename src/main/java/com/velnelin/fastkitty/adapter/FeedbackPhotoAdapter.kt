/*
 * Keeps a list of feedback photo Uris whose trailing null entry is the empty slot that opens the
 * picker. addPhoto inserts new photos ahead of that slot and drops the slot once six photos are
 * held. Deleting a photo brings the slot back. Rows with a Uri show the image and a delete button,
 * while the null row shows the add background.
 */
package com.velnelin.fastkitty.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.ItemFeedbackPhotoBinding

class FeedbackPhotoAdapter(private val onPickPhotoClickListener: OnPickPhotoClickListener)
    : RecyclerView.Adapter<FeedbackPhotoAdapter.ViewHolder>() {

    /**
     * Starts as [null], holding only the empty slot.
     */
    private val photos = mutableListOf<Uri?>()

    init {
        photos.add(null)
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    /**
     * Returns the live list with the trailing null slot included, so callers reading it need to
     * skip nulls.
     */
    fun getPhotos(): MutableList<Uri?> {
        return photos
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val binding = ItemFeedbackPhotoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindPhoto(photos[position])
    }

    fun addPhoto(uri: Uri?) {
        // Example: with [a,b,c,d,e,null], adding f removes the slot, then the size-5 branch
        // appends f, giving six photos and no slot. With [a,null], the else branch inserts before
        // the slot, giving [a,b,null].
        if (photos.size == 6 && photos[5] == null) {
            photos.removeAt(5)
        }
        if (photos.size == 5 && photos[4] != null) {
            photos.add(uri)
        } else {
            photos.add(photos.size - 1, uri)
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val ui: ItemFeedbackPhotoBinding) : RecyclerView.ViewHolder(ui.root) {

        init {
            ui.ivDelete.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    getPhotos().removeAt(bindingAdapterPosition)
                    // If the slot was dropped at six photos, removing one leaves a non-null last
                    // entry, so the slot is appended again.
                    if (getPhotos()[getPhotos().size - 1] != null) {
                        getPhotos().add(null)
                    }
                    notifyDataSetChanged()
                }
            })
            ui.vBg.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    // The delete icon is hidden only on the empty slot, so only that row opens the
                    // picker.
                    if (ui.ivDelete.visibility == View.GONE) {
                        onPickPhotoClickListener.onPickPhotoClick()
                    }
                }
            })
        }

        fun bindPhoto(uri: Uri?): ItemFeedbackPhotoBinding {
            // A null Uri is drawn as the empty add slot with no photo or delete icon.
            uri?.let {
                ui.ivDelete.visibility = View.VISIBLE
                ui.ivPhoto.visibility = View.VISIBLE
                ui.vBg.setBackgroundResource(R.drawable.bg_feedback_upload_image)

                Glide.with(ui.ivPhoto.context)
                    .load(it)
                    .into(ui.ivPhoto)
            } ?: run {
                ui.ivDelete.visibility = View.GONE
                ui.ivPhoto.visibility = View.GONE
                ui.vBg.setBackgroundResource(R.drawable.bg_feedback_upload_default)
            }
            return ui
        }
    }

    interface OnPickPhotoClickListener {

        fun onPickPhotoClick()
    }
}
