/*
 * Draws the Mine tab from MineViewModel's state and the signed-in session. Whenever the session
 * changes, the user state and the language text are refreshed. MineLayout draws the header, the
 * menu and, only when signed in, a sign-out button. Menu actions and header taps go out as routes
 * through MessageDispatcher; the MQTT test entry is the exception and starts its activity
 * directly. Sign-out sets a remembered flag that shows MineDialog; confirming hands over to
 * MineScreenLoginAction, while signOut ends the session remotely in the activity's lifecycle scope
 * and opens login.
 */
package com.dratanex.iot.connect.ui.screen

import android.content.Intent
import com.dratanex.iot.connect.ui.dev.MQTTTestActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.auth.AuthManager
import app.route.SettingRoute
import app.route.UserRoute
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.viewModel.MineMenuAction
import com.dratanex.iot.connect.viewModel.MineMenuItem
import com.dratanex.iot.connect.viewModel.MineUiState
import com.dratanex.iot.connect.viewModel.MineViewModel
import kotlinx.coroutines.Job
import navigation.MessageDispatcher
import org.koin.core.context.GlobalContext
import screenhost.ComposeScreen

/**
 * The "Mine" tab (hosted by screenhost.ComposeScreenFragment): the user header (personal center
 * when signed in, else sign in), the menu of MineViewModel, and sign-out with a confirmation.
 * Written from the merged lambdas of ui/screen (MineLayout, MenuList, MenuItem, MineDialog).
 */
class MineScreen : ComposeScreen {

    @Composable
    override fun Content() {
        val context = LocalContext.current
        // Looked up once per composition; the cast throws ClassCastException if the composition's
        // context is not a ComponentActivity itself.
        val viewModel: MineViewModel = remember { (context as ComponentActivity).getViewModel<MineViewModel>() }
        val uiState by viewModel.uiState.collectAsState()
        // Fetched from Koin on every recomposition, not remembered.
        val authManager = GlobalContext.get().get<AuthManager>()
        val session by authManager.session.collectAsState()
        // Runs on first composition and again on each new session value, cancelling a run still in
        // progress.
        LaunchedEffect(session) {
            viewModel.refreshUserState(session)
            viewModel.updateLanguageDescription(context)
        }
        // Plain remember, so an open dialog is lost if the activity is recreated.
        val showLogout = remember { mutableStateOf(false) }
        MineLayout(
            uiState = uiState,
            onLogin = {
                // A logged-in user goes to the personal center; otherwise to sign in.
                if (uiState.isLoggedIn) MessageDispatcher.dispatch<Unit>(UserRoute.UserPersonalCenterRoute.instance)
                else MessageDispatcher.dispatch<Unit>(UserRoute.Login)
            },
            onChange = { action ->
                when (action) {
                    // Every action but the MQTT test is a route sent through MessageDispatcher.
                    MineMenuAction.Language -> MessageDispatcher.dispatch<Unit>(SettingRoute.SettingLanguageRoute.instance)
                    MineMenuAction.Permission -> MessageDispatcher.dispatch<Unit>(UserRoute.UserPermissionRoute.instance)
                    MineMenuAction.InfoProtection -> MessageDispatcher.dispatch<Unit>(UserRoute.UserInfoProtectionRoute.instance)
                    MineMenuAction.Feedback -> MessageDispatcher.dispatch<Unit>(SettingRoute.SettingFeedbackRoute.instance)
                    MineMenuAction.About -> MessageDispatcher.dispatch<Unit>(SettingRoute.SettingAboutRoute.instance)
                    // The only entry that starts an activity itself, with the composition's
                    // context.
                    MineMenuAction.MqttTest -> context.startActivity(Intent(context, MQTTTestActivity::class.java))
                }
            },
            onLogout = { showLogout.value = true },
        )
        // The dialog exists only while the flag is true; both dismiss paths set it back to false.
        if (showLogout.value) {
            MineDialog(
                onDismiss = { showLogout.value = false },
                // Closes the dialog, then signs out in the activity's scope.
                onConfirm = { MineScreenLoginAction(context, showLogout).invoke() },
            )
        }
    }

    @Composable
    fun MineLayout(uiState: MineUiState, onLogin: () -> Unit, onChange: (MineMenuAction) -> Unit, onLogout: () -> Unit) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            // The whole header is one clickable area, so a tap anywhere in it runs onLogin.
            Column(Modifier.fillMaxWidth().clickable(onClick = onLogin).padding(vertical = 16.dp)) {
                // Signed in with an empty nickname, the account shows instead: nickname "" and
                // account "user01" show "user01".
                Text(
                    text = if (uiState.isLoggedIn) uiState.nickName.ifEmpty { uiState.account } else stringResource(R.string.str100000000000256),
                    fontSize = 20.sp,
                )
                // The account line is added only when signed in, so a guest header has one line.
                if (uiState.isLoggedIn) Text(uiState.account, fontSize = 14.sp)
            }
            MenuList(uiState.menuItems, uiState.languageDescription, onChange)
            // A guest sees no sign-out button, so the dialog can only open when signed in.
            if (uiState.isLoggedIn) {
                TextButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.str100000000000251))
                }
            }
        }
    }

    @Composable
    fun MenuList(items: List<MineMenuItem>, title: String, onAction: (MineMenuAction) -> Unit) {
        Column(Modifier.fillMaxWidth()) {
            items.forEach { item ->
                // The language entry shows the current language as its subtitle.
                val subtitle = if (item.action == MineMenuAction.Language) title else ""
                // Every entry is passed as enabled.
                MenuItem(item.icon, stringResource(item.textResId), subtitle, true) { onAction(item.action) }
            }
        }
    }

    @Composable
    fun MenuItem(icon: ImageVector, label: String, subtitle: String, enabled: Boolean, onClick: () -> Unit) {
        Row(
            Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick).padding(vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No content description, so screen readers read only the label.
            Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(12.dp))
            // The weight fills the row, pushing any subtitle to the end.
            Text(label, modifier = Modifier.weight(1f))
            if (subtitle.isNotEmpty()) Text(subtitle, fontSize = 13.sp)
        }
    }

    @Composable
    fun MineDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
        // A tap outside, back, and the cancel button all call onDismiss; only the confirm button
        // signs out.
        AlertDialog(
            onDismissRequest = onDismiss,
            text = { Text(stringResource(R.string.str100000000000250)) },
            confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.str100000000000251)) } },
            dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.str100000000000037)) } },
        )
    }

    /**
     * signOut's Job belongs to the activity's lifecycle scope and is cancelled if the activity is
     * destroyed.
     */
    companion object {
        /** The sign-out confirm's work (MineScreenLoginAction): the session ends on the server, then login opens. */
        @JvmStatic
        fun signOut(activity: BaseActivity): Job = activity.lifecycleScope.launchCoroutine { activity.logOutToLoginActivity(remote = true) }
    }
}
