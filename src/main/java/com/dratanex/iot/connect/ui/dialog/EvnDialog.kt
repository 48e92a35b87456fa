/*
 * A bottom-sheet dialog that lists countries to choose from. onCreateView looks up its views and
 * reads the current selection from EnvRepository and the language from AppSettings through Koin's
 * global context. It builds a CountrySelectAdapter from these and attaches a click listener and a
 * search watcher, both of which hold this dialog. The view model's UI state and effects are
 * handled only while the dialog is at least STARTED.
 */
package com.dratanex.iot.connect.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import basedialog.BaseBottomSheetDialog
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.CountrySelectAdapter
import com.dratanex.iot.connect.base.BaseAdapter
import com.dratanex.iot.connect.viewModel.EnvViewModel
import kotlinx.coroutines.flow.Flow
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import prefs.AppSettings
import java.util.Locale

class EvnDialog : BaseBottomSheetDialog(R.layout.activity_env) {

    /**
     * getDialogHeight returns this same -1 value.
     */
    val defaultIndex = -1
    /**
     * These are set in onCreateView and are null before it runs. EnvItemClickListener reads
     * adapter through this dialog.
     */
    var adapter: CountrySelectAdapter? = null
    var searchInput: EditText? = null
    var titleView: TextView? = null
    var recyclerView: RecyclerView? = null

    val viewModel: EnvViewModel by viewModel()

    override fun getThemeResId(): Int {
        return R.style.BottomSheet_KeepSystemBars
    }

    override fun getDialogHeight(): Int {
        return defaultIndex
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        searchInput = view?.findViewById(R.id.ed_search)
        titleView = view?.findViewById(R.id.tv_title_name)
        recyclerView = view?.findViewById(R.id.rv_env)
        view?.findViewById<LinearLayout?>(R.id.llEnv)
        titleView?.text = getString(R.string.str100000000000291)
        // The repository's current value is read once here. Later changes do not reach this
        // adapter.
        val selectedEn = GlobalContext.get()
            .get<EnvRepository>()
            .select
            .value

        // With no selected environment, the country falls back to an empty string.
        val currentCountry = selectedEn?.country ?: ""
        val currentCountryEn = selectedEn?.countryEn ?: ""
        // The device locale's language code is passed as the default.
        val currentLanguage = GlobalContext.get()
            .get<AppSettings>()
            .getCurrentLanguageOrDefault(Locale.getDefault().language)

        adapter = CountrySelectAdapter(requireContext(), currentCountry, currentLanguage)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = adapter

        // The listener keeps a reference to this dialog, so it sees adapter and activity as they
        // are at tap time.
        adapter?.itemClickListener = EnvItemClickListener(this) as BaseAdapter.OnItemClickListener<Any>
        searchInput?.addTextChangedListener(InputTextWatcher(this, 0))
        viewModel.uiState.collectInStart(this) { handleUiState(it) }
        viewModel.effect.collectInStart(this) { handleUiEffect(it) }
        return view
    }

    /**
     * flowWithLifecycle collects only while the lifecycle is at least STARTED. It cancels
     * collection below that state and starts a new collection when the dialog starts again.
     */
    fun <T> Flow<T>.collectInStart(
        fragment: EvnDialog,
        function: suspend (T) -> Unit,
    ) {
        fragment.lifecycleScope.launchCoroutine {
            flowWithLifecycle(
                fragment.lifecycle,
                Lifecycle.State.STARTED,
            ).collect(function)
        }
    }
}
