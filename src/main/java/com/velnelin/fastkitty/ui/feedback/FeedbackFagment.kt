package com.velnelin.fastkitty.ui.feedback

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.model.state.ApiResult
import app.netutil.AppPreferences
import app.netutil.ImageUtils
import app.netutil.ToastUtils
import com.velnelin.fastkitty.adapter.FeedbackPhotoAdapter
import com.velnelin.fastkitty.adapter.FeedbackTypeAdapter
import com.velnelin.fastkitty.databinding.FragmentFeedbackBinding
import com.velnelin.fastkitty.ui.BaseFragment

/**
 * The feedback form: one question type (feedback/types.json), the description, a contact and up
 * to six photos. Submitting uploads the photos and sends the feedback through FeedbackViewModel.
 * The type named by the activity's "feedbackTypeId" extra is preselected once the types arrive.
 */
class FeedbackFagment : BaseFragment<FragmentFeedbackBinding, FeedbackViewModel>(),
    FeedbackTypeAdapter.OnFeedbackTypeChangeListener, FeedbackPhotoAdapter.OnPickPhotoClickListener {

    private lateinit var typeAdapter: FeedbackTypeAdapter
    private lateinit var photoAdapter: FeedbackPhotoAdapter

    companion object {
        /** Request code of the gallery pick started by ImageUtils.pickImageFromGallery. */
        private const val REQUEST_PICK_IMAGE = 90

        fun newInstance(): FeedbackFagment = FeedbackFagment()
    }

    override fun createViewModel(): FeedbackViewModel {
        return ViewModelProvider(this).get(FeedbackViewModel::class.java)
    }

    override fun createBinding(): FragmentFeedbackBinding {
        val binding = FragmentFeedbackBinding.inflate(layoutInflater)
        typeAdapter = FeedbackTypeAdapter(this)
        binding.rvFeedbackType.layoutManager = GridLayoutManager(activity, 3)
        binding.rvFeedbackType.adapter = typeAdapter
        photoAdapter = FeedbackPhotoAdapter(this)
        binding.rvPhoto.layoutManager = GridLayoutManager(activity, 4)
        binding.rvPhoto.adapter = photoAdapter

        binding.tvCount.text = "0"
        binding.edtQuestionDetail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.tvCount.text = "${s?.length ?: 0}"
            }
        })
        binding.edtContact.setText(AppPreferences.getFeedbackContact())
        binding.tvSubmit.setOnClickListener { submit() }
        return binding
    }

    override fun initData() {
        viewModel.feedbackTypeList.observe(viewLifecycleOwner) { types ->
            typeAdapter.updateItems(types)
            preselectType()
            updateSubmitState()
        }
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ApiResult.Initial -> showLoading()
                is ApiResult.Done -> dismissLoading()
                is ApiResult.Failure -> {
                    dismissLoading()
                    if (state.apiError.message.isNotEmpty()) {
                        ToastUtils.showMessage(state.apiError.message)
                    }
                }
            }
        }
        viewModel.submitResult.observe(viewLifecycleOwner) {
            activity?.finish()
        }
        updateSubmitState()
    }

    /** Selects the type whose id the activity was started with; -100 (the default) selects none. */
    private fun preselectType() {
        val typeId = activity?.intent?.getIntExtra("feedbackTypeId", -100) ?: -100
        if (typeId == -100 || typeAdapter.getSelectedFeedbackType() != null) {
            return
        }
        val index = viewModel.feedbackTypeList.value?.indexOfFirst { it.id == typeId } ?: -1
        if (index >= 0) {
            typeAdapter.toggleSelection(index)
        }
    }

    private fun submit() {
        // Type and content go as they are; the server checks them and its message is shown.
        val type = typeAdapter.getSelectedFeedbackType()?.id?.toString() ?: ""
        val content = binding.edtQuestionDetail.text?.toString()?.trim() ?: ""
        val contact = binding.edtContact.text.toString().trim()
        AppPreferences.setFeedbackContact(contact)
        viewModel.sendFeedback(type, content, contact, photoAdapter.getPhotos())
    }

    /** The submit button looks enabled only while a type is chosen. */
    private fun updateSubmitState() {
        binding.tvSubmit.isSelected = typeAdapter.getSelectedFeedbackType() != null
    }

    override fun onSelectionChanged() {
        updateSubmitState()
    }

    override fun onPickPhotoClick() {
        ImageUtils.pickImageFromGallery(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            data?.data?.let { photoAdapter.addPhoto(it) }
        }
    }
}
