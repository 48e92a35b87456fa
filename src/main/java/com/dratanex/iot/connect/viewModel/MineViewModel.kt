/*
 * Keeps a MineUiState up to date by copying it through setState. The constructor builds the menu
 * once. Callers must invoke refreshUserState and updateLanguageDescription to fill the login,
 * profile and language fields. Each dependency is fetched from the global Koin container when it
 * is needed, so Koin must be started before this class is used.
 */
package com.dratanex.iot.connect.viewModel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import app.auth.AuthManager
import com.dratanex.commonui.lang.SupportedLanguage
import com.dratanex.commonui.viewmodel.BaseStateViewModel
import com.dratanex.iot.connect.R
import prefs.AppSettings
import prefs.CompanyInfoProvider
import icons.MineAbout
import icons.MineFeedback
import icons.MineInfoProtection
import icons.MineLanguage
import icons.MinePermission
import org.koin.core.annotation.KoinViewModel
import org.koin.core.context.GlobalContext
import app.session.AuthToken
import java.util.Locale

@KoinViewModel
class MineViewModel(savedStateHandle: SavedStateHandle) :
    BaseStateViewModel<MineUiState, Any>(savedStateHandle, MineUiState()) {

    /**
     * The menu is built only here, so a feedback link that changes later affects only new
     * instances.
     */
    init {
        initMenuItems()
    }

    private fun initMenuItems() {
        // List order is fixed: Language, Permission, InfoProtection, then Feedback when enabled,
        // then About, giving four or five entries.
        val items = mutableListOf(
            MineMenuItem(
                icon = MineLanguage,
                textResId = R.string.str100000000000255,
                action = MineMenuAction.Language,
            ),
            MineMenuItem(
                icon = MinePermission,
                textResId = R.string.str100000000000160,
                action = MineMenuAction.Permission,
            ),
            MineMenuItem(
                icon = MineInfoProtection,
                textResId = R.string.str100000000000254,
                action = MineMenuAction.InfoProtection,
            ),
        )

        // The feedback entry is only shown when a feedback link is configured.
        val feedbackEnabled = GlobalContext.get().get<CompanyInfoProvider>().feedbackLink().isNotEmpty()
        if (feedbackEnabled) {
            items.add(
                MineMenuItem(
                    icon = MineFeedback,
                    textResId = R.string.str100000000000253,
                    action = MineMenuAction.Feedback,
                ),
            )
        }

        items.add(
            MineMenuItem(
                icon = MineAbout,
                textResId = R.string.str100000000000252,
                action = MineMenuAction.About,
            ),
        )

        setState { copy(menuItems = items) }
    }

    fun refreshUserState(session: AuthToken?) {
        val authManager = GlobalContext.get().get<AuthManager>()
        // With a null session, nickName and avatarUrl become empty, while isLoggedIn and account
        // still come from AuthManager.
        setState {
            copy(
                isLoggedIn = authManager.isUserLogin,
                nickName = session?.userInfo?.nickName ?: "",
                account = authManager.account ?: "",
                avatarUrl = session?.userInfo?.pic ?: "",
            )
        }
    }

    fun updateLanguageDescription(context: Context) {
        // Whitespace-only values count as blank too and take the system-language branch.
        val current = GlobalContext.get().get<AppSettings>().getCurrentLanguageOrDefault("")
        // Without a chosen language, the system language is described instead.
        val description = if (current.isBlank()) {
            // Example: a device language that fromCode does not recognise yields null, so English
            // is described.
            val systemLang = SupportedLanguage.fromCode(Locale.getDefault().language)
                ?: SupportedLanguage.ENGLISH
            context.getString(systemLang.nameResId)
        } else {
            // A stored code unknown to SupportedLanguage falls back to English, not to the system
            // language.
            val lang = SupportedLanguage.fromCode(current) ?: SupportedLanguage.ENGLISH
            context.getString(lang.nameResId)
        }
        setState { copy(languageDescription = description) }
    }
}
