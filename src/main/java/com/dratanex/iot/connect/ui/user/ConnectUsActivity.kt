/*
 * Shows the company's contact details and lets the user open the website or export the app logs.
 * In onCreate the screen reads the selected country and the user id from Koin, and shows the phone
 * row only for "CN". It runs a version check only on a fresh creation, not when the activity is
 * recreated from saved state. A second finger on the root layout starts startShareLog. That method
 * flushes and collects log files off the main thread, zips them and hands the archive to the share
 * sheet. isExporting stops overlapping exports and is cleared in the finally block and in
 * onResume.
 */
package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.auth.AuthManager
import prefs.CompanyInfoProvider
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.ui.dialog.TipTitleDialog
import com.dratanex.iot.connect.viewModel.AppConfigViewModel
import com.dratanex.log.archive.LogArchiver
import com.dratanex.common.utils.ShareUtils
import databinding.ActivityConnectUsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import java.util.concurrent.CancellationException

class ConnectUsActivity: BaseActivity() {

    /**
     * Created lazily through Koin the first time it is used.
     */
    private val appConfigViewModel: AppConfigViewModel by viewModel()

    var userId: String? = null
    var isExporting = false
    var isFirstLaunch = false

    lateinit var binding: ActivityConnectUsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_MyApplication)
        super.onCreate(savedInstanceState)
        // True only when there is no saved state, so rotation or recreation does not repeat the
        // version check.
        isFirstLaunch = savedInstanceState == null
        binding = ActivityConnectUsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This becomes an empty string when no environment is selected, and then the phone row
        // stays hidden.
        countryCode = GlobalContext.get().get<EnvRepository>().select.value?.countryId.orEmpty()
        // orEmpty means the later userId!! cannot throw, though an empty id may be sent.
        userId = GlobalContext.get().get<AuthManager>().userId.orEmpty()
        refreshCountryConfig()

        binding.back.setOnClickListener(BaseActivityClickListener(this, 1))
        if (countryCode == "CN") {
            binding.llAboutPhone.visibility = View.VISIBLE
        } else {
            binding.llAboutPhone.visibility = View.GONE
        }

        val companyInfoProvider = GlobalContext.get().get<CompanyInfoProvider>()
        binding.tvAboutWebsite.text = companyInfoProvider.companyWebsite()
        binding.tvAboutMail.text = companyInfoProvider.companyEmail()
        binding.tvAboutPhone.text = companyInfoProvider.companyPhone()


        if (isFirstLaunch) {
            // The version code falls back to -1 when the package lookup fails.
            val versionCode = try {
                packageManager.getPackageInfo(packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                -1
            }
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            appConfigViewModel.versionCheckUpgrade(userId!!, versionCode, versionName!!)
        }

        binding.llRoot.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // a second finger on the page starts the log export
                if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    startShareLog()
                }
                // Returning true consumes every touch on the root layout, not only the
                // multi-finger gesture.
                return true
            }
        })

        binding.llAboutWebsite.setOnClickListener(ActivityRouteClickListener(this, 0))
    }

    fun onWebsiteClick(view: View) {
        openUrl(binding.tvAboutWebsite.text.toString())
    }

    fun onBackClick(view: View) = finish()

    // Asks for confirmation before leaving the app for the website
    fun openUrl(url: String) {
        // The title also serves as the fragment tag for the dialog.
        val title = getString(R.string.str100000000000007)
        val dialog = TipTitleDialog(
            title,
            getString(R.string.str100000000000144),
            getString(R.string.str100000000000040),
            getString(R.string.str100000000000037)
        )
        // The URL is opened only from this listener, after the dialog is dismissed.
        dialog.cancelListener = TipTitleDialog.CancelListener {
            dialog.dismiss()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        dialog.show(supportFragmentManager, title)
    }

    fun startShareLog() {
        // Drops repeated triggers while an export is running; for example, three fingers produce
        // two POINTER_DOWN events but start only one export.
        if (isExporting) return
        isExporting = true
        lifecycleScope.launch {
            try {
                AppLogger.info("ConnectUsActivity", "export log requested")

                val logFiles = withContext(Dispatchers.IO) {
                    // Flushing first writes buffered entries to disk so they appear in the listed
                    // files.
                    AppLogger.flush()
                    AppLogger.getLogFiles()
                }

                val zipFile = LogArchiver.archive(applicationContext, logFiles)
                // A null archive means there was nothing to share, so the user sees a toast
                // instead.
                if (zipFile != null) {
                    ShareUtils.shareFile(
                        this@ConnectUsActivity,
                        applicationContext,
                        zipFile.nameWithoutExtension,
                        zipFile.absolutePath
                    )
                } else {
                    AppLogger.warn("ConnectUsActivity", "export log failed: no log files")
                    showToastShort(getString(R.string.str110000000000330))
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling lifecycleScope stops the coroutine rather than
                // showing a failure toast.
                throw e
            } catch (e: Exception) {
                AppLogger.error("ConnectUsActivity", "export log failed", e)
                showToastShort(getString(R.string.str110000000000330))
            } finally {
                // Runs on success, failure and cancellation, so a later gesture can export again.
                isExporting = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also clears the flag each time the screen resumes, for example on returning from the
        // share chooser.
        isExporting = false
    }

}
