package screenhost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

/** A screen written in Compose that [ComposeScreenFragment] hosts by class name. */
interface ComposeScreen {
    @Composable
    fun Content()
}

/**
 * Hosts the Compose screen named by the argument "compose_screen_class" (a [ComposeScreen] with
 * a no-argument constructor), as MainPagerAdapter's Mine tab creates it. Written from that caller.
 */
class ComposeScreenFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val screen = Class.forName(requireArguments().getString("compose_screen_class")!!)
            .getDeclaredConstructor().newInstance() as ComposeScreen
        return ComposeView(requireContext()).apply { setContent { screen.Content() } }
    }
}
