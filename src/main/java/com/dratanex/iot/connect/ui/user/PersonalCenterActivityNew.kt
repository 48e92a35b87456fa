/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone account, country or
 * region, password change, account cancellation and logout. initContent reads the session and
 * environment from the Koin global context, fills the rows, wires listeners through initListener,
 * sets up the image picker and adds a bottom logout button. Edits first pass isSessionReady and
 * then profileEdit, which asks the view model about account merging before it either runs the edit
 * or opens AccountMergeWebActivity. Results come back through view-model flows collected in
 * initListener, and each successful change is written back into the AuthManager session so that
 * the cached user info matches the screen.
 */
package com.dratanex.iot.connect.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import cancellation.CancelAccountDialog
import coil3.asImage
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import coil3.request.transformations
import coil3.transform.CircleCropTransformation
import com.flyjingfish.android_aop_core.annotations.SingleClick
import com.dratanex.care.domain.model.impl.UserInfo
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.repo.BleMacStorage
import com.dratanex.common.ext.collectEffectInLifecycle
import com.dratanex.common.ext.launchCoroutine
import kotlinx.coroutines.Job
import com.dratanex.common.utils.ToastUtils
import com.dratanex.commonui.utils.ImagePickerHelper
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseCommonScrollActionActivity
import com.dratanex.iot.connect.ui.dialog.BottomCommonDialog
import com.dratanex.iot.connect.viewModel.PersonalCenterViewModel
import com.dratanex.iot.connect.viewModel.UserProfileUiEffect
import com.dratanex.network.client.ApiException
import com.dratanex.network.dto.MergeExpiryQueryResult
import com.dratanex.uikit.dialog.CommonDialogFragment
import app.ui.binding.PersonalCenterBinding
import app.auth.AuthManager
import app.route.UserRoute
import logging.AppLogger as AppLog
import org.koin.androidx.viewmodel.ext.android.viewModel
import navigation.MessageDispatcher
import org.koin.core.context.GlobalContext
import prefs.AppSettings
import java.util.ArrayList
import java.util.Locale

class PersonalCenterActivityNew : BaseCommonScrollActionActivity<PersonalCenterBinding>() {

    /**
     * Its updateUserInfo, uiState and effect flows are collected in initListener; queryMergeExpiry
     * and hasAccountMergeLink drive profileEdit.
     */
    val viewModel: PersonalCenterViewModel by viewModel()

    /**
     * Assigned in initContent, so onActivityResult and onDestroy throw
     * UninitializedPropertyAccessException if they run before initContent.
     */
    private lateinit var imagePickerHelper: ImagePickerHelper

    /**
     * userId, token and sessionAppUrl are read once in initContent with missing values turned into
     * empty strings, and isSessionReady checks all three.
     */
    private var userId: String = ""
    private var token: String = ""
    private var sessionAppUrl: String = ""
    private var avatarUrl: String? = null
    private var nickName: String? = null
    /**
     * Holds the name typed in the nickname dialog until the server confirms it; it is copied into
     * nickName only on a successful updateUserInfo while isUploadFiles is 2.
     */
    var pendingNickName: String? = null
    /**
     * Tap times for the hidden BLE MAC debug switch; with 5 taps and a 1500 ms window, five taps
     * within 1.5 s turn it on.
     */
    private val clickTimestamps = ArrayList<Long>()
    private val maxClickCount = 5
    private val clickWindowMillis = 1500L

    override fun createSubBinding(): PersonalCenterBinding = PersonalCenterBinding.inflate(layoutInflater)
    /**
     * Calls getSubBinding on each access rather than caching the binding.
     */
    private val viewBinding get() = getSubBinding()

    override fun initContent(savedInstanceState: Bundle?) {
        setTitle(getString(R.string.str100000000000148))
        refreshCountryConfig()
        // select.value is only the current value and may be null, so every country field below has
        // a fallback.
        val userRepository: AuthManager = GlobalContext.get().get()
        val countryConfig = GlobalContext.get().get<EnvRepository>().select.value
        userId = userRepository.userId ?: ""
        token = userRepository.token ?: ""
        sessionAppUrl = countryConfig?.appUrl ?: ""
        val account = userRepository.account ?: ""
        val countryId = countryConfig?.countryId
        val country = countryConfig?.country ?: ""
        val languageRepository: AppSettings = GlobalContext.get().get()
        // The language decides which country name is shown: a Chinese tag shows country, any other
        // tag shows countryEn.
        val lan = languageRepository.getCurrentLanguageOrDefault(Locale.getDefault().language)
        val loginInfo = userRepository.session.value
        val userInfo = loginInfo?.userInfo
        avatarUrl = userInfo?.pic
        nickName = userInfo?.nickName

        // Keeps the current drawable as the placeholder so a reload does not flash the default
        // avatar; def_avatar is shown on failure and the image is cropped to a circle.
        viewBinding.ivUserIcon.load(avatarUrl) {
            if (viewBinding.ivUserIcon.drawable != null) {
                placeholder(viewBinding.ivUserIcon.drawable.asImage())
            } else {
                placeholder(getDrawable(R.drawable.def_avatar)?.asImage())
            }
            error(R.drawable.def_avatar)
            transformations(CircleCropTransformation())
        }
        viewBinding.itemUserPhone.setRightText(account)
        // Copied to a local so the smart cast works on the mutable property; a null or empty name
        // shows the fallback string.
        val name = nickName
        viewBinding.itemUserName.setRightText(
            if (name.isNullOrEmpty()) getString(R.string.str100000000000152) else name
        )

        if (lan.startsWith("zh") || lan.startsWith("zh-Hans")) {
            viewBinding.itemCountryArea.setRightText(country)
        } else {
            viewBinding.itemCountryArea.setRightText(countryConfig?.countryEn ?: "")
        }

        viewBinding.itemReactNativeDemo.visibility = View.GONE
        viewBinding.itemX776.visibility = View.GONE

        // initListener runs before imagePickerHelper is assigned, which works because the helper
        // is only touched inside click handlers.
        initListener()

        // Crops to a square of at most 172 by 172 pixels before handing the result to
        // ActivityInputCallback2.
        imagePickerHelper = ImagePickerHelper(this).apply {
            cropEnabled = true
            aspectRatioX = 1f
            aspectRatioY = 1f
            maxResultWidth = 172
            maxResultHeight = 172
            resultCallback = { ActivityInputCallback2(this@PersonalCenterActivityNew, 2).invoke(it) }
        }

        setBotBtn(2, { showLogoutDialog() }, getString(R.string.str100000000000050))

        observeMessageEvents(viewModel)
    }

    private fun initListener() {
        viewBinding.itemReactNativeDemo.setOnClickListener(InformationPersonalClickListener(1))

        //点击头像
        viewBinding.itemAccountHeadContainer.setOnClickListener {
            if (!isSessionReady()) {
                toLoginDialog()
                return@setOnClickListener
            }
            profileEdit { showChooseImageDialog() }
        }
        //点击改昵称
        viewBinding.itemUserName.setOnClickListener(BaseCommonActivityClickListener(this, 4))
        //点击改密码
        viewBinding.itemChangePassword.setOnClickListener(ActivityRouteClickListener(this, 4))
        //注销账号
        viewBinding.itemCancelAccount.setOnClickListener(BaseCommonClickListener(this, 3))

        // 在时间窗口内连续点击足够次数后开启 BLE MAC 调试
        viewBinding.itemUserPhone.setOnClickListener @SingleClick(1) {
            val clickNow = System.currentTimeMillis()
            // Old taps are dropped before the new one is added, so the list holds only taps from
            // the last 1500 ms. With taps at 0, 400, 800, 1200 and 1700 ms, the tap at 0 is
            // dropped at 1700, leaving four, so the switch stays off.
            clickTimestamps.removeAll { clickNow - it > clickWindowMillis }
            clickTimestamps.add(clickNow)
            if (clickTimestamps.size >= maxClickCount) {
                // Clearing means another five taps are needed before the switch is set again.
                clickTimestamps.clear()
                BleMacStorage.showBleMacFloat = true
                ToastUtils.showToastCenter(this, "Ble mac debug on")
            }
        }

        viewBinding.itemX776.setOnClickListener { }

        // On success only isUploadFiles == 2 applies the pending nickname, both to the row and to
        // a copy of the session user info; the copy is skipped when userInfo is not a UserInfo.
        // Other values are only logged.
        collectEffectInLifecycle(viewModel.updateUserInfo) { result ->
            result.onSuccess { data ->
                val userRepository: AuthManager = GlobalContext.get().get()
                val uploadFiles = viewModel.isUploadFiles
                AppLog.d(
                    "PersonalCenterActivityNew",
                    "updateUserInfo: $data  ---viewModel.isUploadFiles:$uploadFiles",
                    null
                )
                if (viewModel.isUploadFiles == 2) {
                    nickName = pendingNickName
                    (userRepository.session.value?.userInfo as? UserInfo)
                        ?.copy(nickName = nickName ?: "")
                        ?.let { userRepository.updateUserInfo(it) }
                    val name = nickName
                    viewBinding.itemUserName.setRightText(
                        if (name.isNullOrEmpty()) getString(R.string.str100000000000152) else name
                    )
                }
            }.onFailure { e ->
                if ((e as? ApiException)?.code != 200090 && (e as? ApiException)?.code != 200089) {
                    showToastShort(e.message ?: getString(R.string.str100000000000051))
                } else {
                    CommonDialogFragment.create(
                        title = getString(R.string.str100000000000251),
                        content = getString(R.string.str100000000000250),
                        primaryText = getString(R.string.str100000000000116)
                    ).show(supportFragmentManager)
                }
            }
        }

        // The progress dialog follows uiState.isLoading, so every view-model request that sets it
        // blocks the screen.
        collectEffectInLifecycle(viewModel.uiState) { state ->
            if (state.isLoading) {
                showProgressDialog(this@PersonalCenterActivityNew, null)
            } else {
                dismissProgressDialog()
            }
        }

        collectEffectInLifecycle(viewModel.effect) { handleProfileEffect(it) }
    }

    fun onUserNameClick(view: View) {
        // Same session guard as the avatar row, followed by the merge check in profileEdit.
        if (!isSessionReady()) {
            toLoginDialog()
            return
        }
        profileEdit { showChangeUserNameDialog() }
    }

    fun onChangePasswordClick(view: View) {
        if (!isSessionReady()) {
            toLoginDialog()
            return
        }
        profileEdit { MessageDispatcher.dispatch<Unit>(UserRoute.UserChangePasswordRoute.instance) }
    }

    fun onCancelAccountClick(view: View) {
        if (!isSessionReady()) {
            toLoginDialog()
            return
        }
        // Cancellation skips the merge check; the route dispatches only after the user confirms
        // the dialog.
        CancelAccountDialog.show(this, onConfirm = {
            MessageDispatcher.dispatch<Unit>(UserRoute.UserCancelWithdrawRoute.instance) {
                ActivityInputCallback(this@PersonalCenterActivityNew, 4).invoke(this)
            }
        })
    }

    private fun handleProfileEffect(effect: UserProfileUiEffect) {
        when (effect) {
            is UserProfileUiEffect.AvatarUpdateSuccess -> {
                val userRepository: AuthManager = GlobalContext.get().get()
                val uploadedFile = effect.uploadedFile
                // A blank fileAccessAddress falls back to fileKey, and the result is saved into
                // the session before the image is reloaded.
                avatarUrl = if (uploadedFile.fileAccessAddress.isBlank()) uploadedFile.fileKey else uploadedFile.fileAccessAddress
                (userRepository.session.value?.userInfo as? UserInfo)
                    ?.copy(pic = avatarUrl ?: "")
                    ?.let { userRepository.updateUserInfo(it) }
                viewBinding.ivUserIcon.load(avatarUrl) {
                    if (viewBinding.ivUserIcon.drawable != null) {
                        placeholder(viewBinding.ivUserIcon.drawable.asImage())
                    } else {
                        placeholder(getDrawable(R.drawable.def_avatar)?.asImage())
                    }
                    error(R.drawable.def_avatar)
                    transformations(CircleCropTransformation())
                }
            }
            is UserProfileUiEffect.Error -> {
                // Same two codes as the updateUserInfo failure, but other codes show only the
                // generic string because this effect carries no message.
                if (effect.code != 200090 && effect.code != 200089) {
                    showToastShort(getString(R.string.str100000000000051))
                } else {
                    CommonDialogFragment.create(
                        title = getString(R.string.str100000000000251),
                        content = getString(R.string.str100000000000250),
                        primaryText = getString(R.string.str100000000000116)
                    ).show(supportFragmentManager)
                }
            }
            else -> Unit
        }
    }

    /**
     * 编辑资料前调用：先查询账号合并状态，需要合并且存在合并入口时跳转账号合并页，否则直接执行编辑操作。
     */
    private fun profileEdit(editAction: () -> Unit) {
        // Runs in lifecycleScope, so the query and the edit are cancelled if the activity is
        // destroyed while waiting.
        lifecycleScope.launchCoroutine {
            val expiry: MergeExpiryQueryResult? = viewModel.queryMergeExpiry()
            if (expiry == null || !expiry.needMerge() || !viewModel.hasAccountMergeLink()) {
                // 未查到结果、无需合并或没有合并入口 → 直接放行
                editAction()
            } else {
                // editAction is not run on this branch; forceMerge is passed through to the merge
                // page.
                startActivity(Intent(this@PersonalCenterActivityNew, AccountMergeWebActivity::class.java).putExtra("forceMerge", expiry.forceMerge))
            }
        }
    }

    /**
     * All three values must be non-empty.
     */
    private fun isSessionReady() = userId != "" && token != "" && sessionAppUrl != ""

    private fun toLoginDialog() {
        val dialog = BottomCommonDialog(
            getString(R.string.str100000000000007),
            getString(R.string.str100000000000158),
            getString(R.string.str100000000000141),
            getString(R.string.str100000000000037),
            this
        )
        dialog.confirmAction = PersonalCenterLoginDialogAction(this, dialog)
        dialog.show()
    }

    /** The sign-in dialog's confirm (PersonalCenterLoginDialogAction): logout finishes before the dialog is dismissed; the logout dialog below does it the other way round. */
    fun logoutThenDismiss(dialog: BottomCommonDialog): Job = lifecycleScope.launchCoroutine {
        logout()
        dialog.dismiss()
    }

    fun showLogoutDialog() {
        val dialog = BottomCommonDialog(
            getString(R.string.str100000000000007),
            getString(R.string.str100000000000050),
            getString(R.string.str100000000000050),
            getString(R.string.str100000000000037),
            this
        )
        // The confirm dialog closes first, then the progress dialog is shown; the finally block
        // hides it even if logout throws or the coroutine is cancelled.
        dialog.confirmAction = {
            dialog.dismiss()
            lifecycleScope.launchCoroutine {
                showProgressDialog(this@PersonalCenterActivityNew, null)
                try {
                    logout()
                } finally {
                    dismissProgressDialog()
                }
            }
        }
        dialog.show()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery results reach the helper only through this deprecated callback.
        imagePickerHelper.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the helper after the base class has finished its own teardown.
        imagePickerHelper.release()
    }

    private fun showChooseImageDialog() {
        BottomCommonListDialog(
            listOf(getString(R.string.str100000000000040), getString(R.string.str100000000000039)),
            this
        ).apply {
            setItemClickListener { index ->
                when (index) {
                    // Index 0 is the first list entry (camera) and 1 the second (gallery); other
                    // indices do nothing.
                    0 -> imagePickerHelper.pickFromCamera()
                    1 -> imagePickerHelper.pickFromGallery()
                }
                false
            }
        }.show()
    }

    private fun showChangeUserNameDialog() {
        val dialog = ModifyNickNameDialog(nickName ?: "", this)
        // The name is stored before the existence query so the updateUserInfo collector can apply
        // it once the server answers.
        dialog.updateNickNameListener = { nickname ->
            pendingNickName = nickname
            viewModel.queryNickNameExist(nickname ?: "")
        }
        dialog.show()
    }

    /** Ends the session on the server and here, then opens sign-in. */
    private suspend fun logout() = logOutToLoginActivity(remote = true)

    /**
     * Everything is loaded in initContent, so nothing is needed here.
     */
    override fun initData() {}
}
