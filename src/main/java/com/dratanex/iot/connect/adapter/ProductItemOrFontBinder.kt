/*
 * Does one of two unrelated jobs picked by kind, each with its own reading of owner and of the
 * four untyped arguments. Kind 0 binds a ProductItem into an ItemProductItemBinding for a
 * ProductItemAdapter owner and returns Unit. Any other kind resolves a typeface for a
 * ParagraphFontState owner from family, weight, style and synthesis, and returns it.
 */
package com.dratanex.iot.connect.adapter

import android.graphics.Typeface
import androidx.compose.foundation.gestures.snapping.TypefaceHolder
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.TypefaceResult
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import com.dratanex.care.domain.model.ProductItem
import kotlin.Function4
import j1.ParagraphFontState
import app.ui.binding.ItemProductItemBinding

class ProductItemOrFontBinder(val owner: Any, val kind: Int) : Function4<Any?, Any?, Any?, Any?, Any> {

    override fun invoke(p1: Any?, arg1: Any?, arg2: Any?, p2: Any?): Any {
        when (kind) {
            0 -> {
                val adapter = this.owner as ProductItemAdapter
                val binding = arg1 as ItemProductItemBinding
                val item = arg2 as ProductItem
                binding.nameText.text = item.getName()

                val imageView = binding.productImage
                val imageUrl = item.getImage()
                // The image loads asynchronously through the shared Coil loader, showing
                // device_default while loading and on failure, with a crossfade when it arrives.
                val imageLoader = SingletonImageLoader.get(imageView.context)
                val imageRequest = ImageRequest.Builder(imageView.context)
                imageRequest.data(imageUrl)
                imageRequest.target(imageView)
                imageRequest.placeholder(com.dratanex.iot.connect.R.mipmap.device_default)
                imageRequest.crossfade(true)
                imageRequest.error(com.dratanex.iot.connect.R.mipmap.device_default)
                imageLoader.enqueue(imageRequest.build())

                // The listener captures this adapter and item, so each rebind replaces it with one
                // for the current item.
                binding.rootView.setOnClickListener(ScanClickDispatcher(2, adapter, item))

                return Unit
            }

            else -> {
                val paragraph = this.owner as ParagraphFontState
                val fontFamily = p1 as FontFamily?
                val fontWeight = arg1 as FontWeight
                val fontStyle = arg2 as FontStyle
                val fontSynthesis = p2 as FontSynthesis
                val result = paragraph.fontResolver.resolve(fontFamily, fontWeight, fontStyle, fontSynthesis)

                if (result !is TypefaceResult.Immutable) {
                    // Mutable results are chained so later changes can be tracked
                    val holder = TypefaceHolder(result, paragraph.typefaceHolders)
                    // The new holder points at the previous head of typefaceHolders and replaces
                    // it, so each non-immutable resolve adds one link to the chain.
                    paragraph.typefaceHolders = holder
                    return holder.typeface as Typeface
                }

                return result.value as Typeface
            }
        }
    }
}
