/*
 * Hosts the download manager screen. It inflates its view binding and turns the title icon into a
 * close button. It adds DownloadManagerFragment to the container only on a fresh start, so a
 * recreated activity keeps the fragment that was restored. Leaving by the title icon or by back
 * both call DownloadManager.resumeQueue.
 */
package com.velnelin.fastkitty.ui.download

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.accelerate.DownloadManager
import com.velnelin.fastkitty.databinding.ActivityDownloadManagerBinding
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.traceroute.R

class DownloadManagerActivity : BaseActivity() {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, DownloadManagerActivity::class.java))
        }
    }


    lateinit var binding: ActivityDownloadManagerBinding

    private fun setupCloseButton() {
        binding.ivTitle.setOnClickListener {
            DownloadManager.resumeQueue()

            // 直接关闭页面，不弹窗
            finish()
        }
    }

    /**
     * resumeQueue runs after super, so the queue is resumed once the back press has already been
     * passed to the default handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        DownloadManager.resumeQueue()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       binding= ActivityDownloadManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 设置点击事件
        setupCloseButton()
        if (savedInstanceState == null) {
            val newFragment = DownloadManagerFragment.create()
            supportFragmentManager.beginTransaction().add(R.id.container, newFragment).commit()
        }
    }
}
