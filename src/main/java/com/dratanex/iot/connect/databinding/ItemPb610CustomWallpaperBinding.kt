/*
 * Binds one wallpaper card: a ConstraintLayout root with the wallpaper frame and image, the add,
 * selected, delete and refresh overlay icons, and a spacer view. The constructor is private, so
 * instances come only from inflate or bind, and inflate always finishes with bind.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout item_pb610_custom_wallpaper (a wallpaper card of the PB610 screen settings). */
class ItemPb610CustomWallpaperBinding private constructor(
    private val rootView: ConstraintLayout,
    val flWallpaper: FrameLayout,
    val ivWallpaper: ImageView,
    val ivAdd: ImageView,
    val ivSelected: ImageView,
    val ivDelete: ImageView,
    val ivRefresh: ImageView,
    val wallpaperSpace: View,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemPb610CustomWallpaperBinding {
            val root = inflater.inflate(R.layout.item_pb610_custom_wallpaper, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each findViewById(...)!! throws if its id is absent. wallpaperSpace is typed as a plain
         * View, so any view type under wallpaper_space is accepted.
         */
        @JvmStatic
        fun bind(root: View): ItemPb610CustomWallpaperBinding = ItemPb610CustomWallpaperBinding(
            root as ConstraintLayout, root.findViewById(R.id.fl_wallpaper)!!, root.findViewById(R.id.iv_wallpaper)!!,
            root.findViewById(R.id.iv_add)!!, root.findViewById(R.id.iv_selected)!!, root.findViewById(R.id.iv_delete)!!,
            root.findViewById(R.id.iv_refresh)!!, root.findViewById(R.id.wallpaper_space)!!,
        )
    }
}
