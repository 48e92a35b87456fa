/*
 * Runs the About screen: it shows the installed version, the company contact rows and links to the
 * privacy and contact pages. On first creation it asks AboutViewModel for the latest app version.
 * The result collector then toggles a red dot on the version row and stores the download details
 * that onVersionItemClick passes to the upgrade dialog. The website, email and phone rows come
 * from CompanyInfoProvider. startShareLog archives the log files and hands the archive to
 * ShareUtils, and the exporting flag ties that run to showShareLogDialog.
 */
package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.auth.AuthManager
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseTitleActivity
import com.dratanex.iot.connect.viewModel.AboutViewModel
import com.dratanex.log.archive.LogArchiver
import com.dratanex.common.utils.ShareUtils
import com.dratanex.iot.connect.ui.dialog.TipTitleDialog
import com.dratanex.uikit.dialog.CommonDialogFragment
import prefs.AppSettings
import prefs.CompanyInfoProvider
import app.ui.binding.AboutBinding
import logging.AppLogger
import navigation.MessageDispatcher
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import app.route.SettingRoute
import app.route.UserRoute
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AboutActivity : BaseTitleActivity<AboutBinding>() {

    private val viewModel: AboutViewModel by viewModel()
    private var userId: String? = null
    private var updateFileUrl: String? = null
    private var updateVersionName: String? = null
    private var updateChangeList: String? = null
    /**
     * Only the version result collector sets this; onVersionItemClick reads it to choose between
     * the upgrade dialog and the up-to-date toast.
     */
    private var hasNewVersion = false
    /**
     * Public flag read by showShareLogDialog; the finally block in startShareLog clears it
     * whenever the export coroutine ends, including on failure or cancellation.
     */
    @JvmField
    var exporting = false

    override fun createSubBinding(): AboutBinding {
        return AboutBinding.inflate(layoutInflater)
    }

    override fun initData() {

    }


    override fun initContent(savedInstanceState: Bundle?) {
        setTitle(R.string.str100000000000252)
        getTitleLayout().setBottomReserveEnabled(true)
        // With no selected environment the country code falls back to an empty string, and a
        // signed-out user gets an empty user id.
        val countryInfo = GlobalContext.get().get<EnvRepository>().select.value
        countryCode = countryInfo?.countryId ?: ""
        userId = GlobalContext.get().get<AuthManager>().userId ?: ""
        refreshCountryConfig()
        // initListener runs before the collector is registered, so the version row already shows
        // versionName when a result arrives to append to or trim it.
        initListener()
        viewModel.appVersionResult.collectEffectInLifecycle(this) {
            if (it.isSuccess) {
                val appVersionBean = it.getOrNull()
                // A result without a versionCode leaves the row, the flags and the stored update
                // URL untouched.
                appVersionBean?.versionCode?.let { serverCode ->
                    val currentVersionCode = try {
                        packageManager.getPackageInfo(packageName, 0).versionCode
                    } catch (e: PackageManager.NameNotFoundException) {
                        -1
                    }
                    // Compares integer version codes, not names. For example, server 120 against
                    // installed 118 marks an update, while 118 against 118 does not. A failed
                    // package lookup yields -1, so any server code of 0 or more counts as newer.
                    if (serverCode > currentVersionCode) {
                        getSubBinding().itemAboutVersion.rightRedDotShow = true
                        // The trailing space added here is what the else branch trims off when a
                        // later result finds no update.
                        getSubBinding().itemAboutVersion.setRightText(
                            getSubBinding().itemAboutVersion.getRightText() + " ")
                        updateFileUrl = appVersionBean?.fileUrl
                        updateVersionName = appVersionBean?.versionName
                        updateChangeList = appVersionBean?.changeList
                        hasNewVersion = true
                        // The URL is also persisted in AppSettings and blanked in the else branch,
                        // so the stored value follows the latest check.
                        GlobalContext.get().get<AppSettings>()
                            .setUpdateFileUrl(updateFileUrl ?: "")
                    } else {
                        hasNewVersion = false
                        getSubBinding().itemAboutVersion.rightRedDotShow = false
                        getSubBinding().itemAboutVersion.setRightText(
                            getSubBinding().itemAboutVersion.getRightText().trim())
                        GlobalContext.get().get<AppSettings>().setUpdateFileUrl("")
                    }
                }
            }
            // A failed request clears hasNewVersion, so a later tap shows the up-to-date toast,
            // but it leaves the red dot and the row text as they were.
            it.exceptionOrNull()?.let {
                hasNewVersion = false
                showToastShort(getString(R.string.str100000000000051))
            }
        }
        val provider =
            GlobalContext.get().get<CompanyInfoProvider>()
        val website = provider.companyWebsite()
        val email = provider.companyEmail()
        val phone = provider.companyPhone()
        // An empty value leaves the row at whatever visibility the layout gives it.
        if ("" != website) {
            getSubBinding().itemAboutWebsite.visibility = View.VISIBLE
            getSubBinding().itemAboutWebsite.setRightText(website)
        }
        if ("" != email) {
            getSubBinding().itemAboutMail.visibility = View.VISIBLE
            getSubBinding().itemAboutMail.setRightText(email)
        }
        if ("" != phone) {
            getSubBinding().itemAboutPhone.visibility = View.VISIBLE
            getSubBinding().itemAboutPhone.setRightText(phone)
        }
        // The version check and information request run only on first creation; a recreated
        // activity does not request them again and relies on the collector registered above.
        if (null == savedInstanceState) {
            viewModel.versionCheckUpgrade(
                userId ?: "",
                try {
                    packageManager.getPackageInfo(packageName, 0).versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    -1
                },
                packageManager.getPackageInfo(packageName, 0).versionName ?: "",
            )
            viewModel.getDratanexInformation()
        }
    }
    
    private fun initListener() {
        getSubBinding().itemAboutVersion.setOnClickListener(BaseActivityClickListener(this, 0))
        // A press the page itself does not take posts the share-log dialog.
        getSubBinding().root.setOnTouchListener(AboutActivityTouchListener(this))
        getSubBinding().itemAboutVersion.setRightText(
            packageManager.getPackageInfo(packageName, 0).versionName)

        getSubBinding().itemInfoProtect.setOnClickListener {
            MessageDispatcher.dispatch<Unit>(
                UserRoute.UserInfoProtectionRoute.instance,
            )
        }
        getSubBinding().itemConnectUs.setOnClickListener {
            MessageDispatcher.dispatch<Unit>(
                SettingRoute.SettingConnectUsRoute.instance,
            )
        }

        getSubBinding().itemAboutWebsite.setOnClickListener(BaseCommonActivityClickListener(this, 0))
    }


    /**
     * Uses the values stored by the last newer-version result, with any missing ones passed as
     * empty strings.
     */
    fun onVersionItemClick(view: View) {
        if (hasNewVersion) {
            showAppUpgradeDialog(
                updateVersionName ?: "",
                updateChangeList ?: "",
                updateFileUrl ?: "", false
            )
        } else {
            showToastShort(getString(R.string.str100000000000142))
        }
    }

    fun onWebsiteClick(view: View) {
        // The URL is taken from the website row's displayed text, which initContent filled from
        // CompanyInfoProvider.
        showPermissionHintReplaceDialog(
            getSubBinding().itemAboutWebsite.getRightText(),
            getString(R.string.str100000000000007),
            getString(R.string.str100000000000144),
            getString(R.string.str100000000000040),
        )

    }

    // Asks before exporting (UserDialogLambda kind 0, which stays out of the build: its other
    // branches name classes not in the tree); no dialog opens while an export is running.
    fun showShareLogDialog() {
        if (exporting) return
        val title = getString(R.string.str100000000000007)
        // The title string is also passed as the fragment tag to show.
        val dialog = TipTitleDialog(
            title,
            getString(R.string.str120000000000107),
            getString(R.string.str100000000000040),
            getString(R.string.str100000000000037)
        )
        dialog.cancelListener = AboutShareLogDialogListener(dialog, this)
        dialog.show(supportFragmentManager, title)
    }

    // Packs the collected log files into an archive and hands it to the share helper.
    fun startShareLog() {
        lifecycleScope.launch {
            try {
                AppLogger.info("AboutActivity", "export log requested")
                // flush runs before getLogFiles so buffered entries reach disk before the file
                // list is taken; both run on the IO dispatcher.
                val files = withContext(Dispatchers.IO) {
                    AppLogger.flush()
                    AppLogger.getLogFiles()
                }
                val zipFile = LogArchiver.archive(applicationContext, files)
                // A null archive is logged as having no log files; the early return still runs the
                // finally block.
                if (zipFile == null) {
                    AppLogger.warn("AboutActivity", "export log failed: no log files")
                    showToastShort(getString(R.string.str110000000000330))
                    return@launch
                }

                // The share helper gets the archive name without its extension, together with its
                // absolute path.
                val fileName = zipFile.nameWithoutExtension
                ShareUtils.shareFile(
                    this@AboutActivity,
                    applicationContext,
                    fileName,
                    zipFile.absolutePath,
                )
            } catch (e: CancellationException) {
                // Cancellation, such as the lifecycle scope ending with the activity, is rethrown
                // so that it does not show the export failure toast.
                throw e
            } catch (e: Exception) {
                AppLogger.error("AboutActivity", "export log failed", e)
                showToastShort(getString(R.string.str110000000000330))
            } finally {
                // Runs on success, failure and cancellation alike, so the flag does not stay set
                // after this coroutine ends.
                exporting = false
            }
        }
    }

    private fun showPermissionHintReplaceDialog(
        url: String,
        title: String,
        msg: String,
        positive: String,
    ) {
        CommonDialogFragment.create(
            title = title,
            content = msg,
            primaryText = positive,
            secondaryTextRes = R.string.str100000000000037,
        ).show(supportFragmentManager) {
            // Only confirming opens the URL, through an ACTION_VIEW intent for whichever app
            // handles it.
            onConfirm = { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }

}
