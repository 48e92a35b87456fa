/*
 * Turns a product's optional supplement into the guide shown for it, or returns null when there is
 * none. Remote guide steps are sorted, trimmed, filtered, given default button text and a
 * normalized help link, and become a step-by-step guide. When those steps are absent, or the model
 * found from the serial number is one of two types, a bundled all-in-one guide chosen by model is
 * used instead. Whichever data wins is logged in one line along with its source and every step,
 * then returned. trimToEmpty is shared by the remote mapping, and usb3ProductIds is read when
 * picking an image.
 */
package guide.mapper

import com.dratanex.care.domain.model.ProductSupplement
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.bridge.WebViewErrorHelper
import com.dratanex.iot.connect.guide.GuideDataSource
import com.dratanex.iot.connect.guide.GuideDisplayData
import com.dratanex.iot.connect.guide.GuideStepItem
import com.dratanex.iot.connect.guide.GuideStyle
import logging.AppLogger
import app.device.product.PowerBankModel
import app.device.product.PowerBankModel.PowerBankType.PowerBankType196614
import app.device.product.PowerBankModel.PowerBankType.PowerBankType196623
import app.device.product.PowerBankModel.DesktopChargerFastB
import util.appendJsonString
import util.sanitizeUrl

object GuideDisplayMapper {

    private const val TAG = "GuideDisplayMapper"

    /**
     * Values from a model's getRating() that appear here make its second bundled step use
     * usb_introduce_3 rather than usb_introduce_2.
     */
    val usb3ProductIds = setOf(196620, 196621, 196624, 196625, 196633, 196634, 196637, 196640)

    fun buildGuideDisplayData(
        supplement: ProductSupplement?,
        productSerialNo: String,
        getString: (resId: Int) -> String,
    ): GuideDisplayData? {
        // Steps with a stepNo come first in ascending order, and steps without one go last; the
        // original index breaks ties so equal orders keep their input order. For example, stepNo
        // [2, null, 1, 2] becomes indices [2, 0, 3, 1].
        val remoteData = supplement?.guideSteps
            ?.withIndex()
            ?.sortedWith(
                compareBy<IndexedValue<ProductSupplement.GuideStep>>(
                    { it.value.stepNo == null },
                    { it.value.stepNo },
                    { it.index },
                )
            )
            ?.map { (_, step) ->
                GuideStepItem(
                    title = trimToEmpty(step.title),
                    descSuffix = trimToEmpty(step.content),
                    deviceImage = trimToEmpty(step.imageUrl),
                    btnText = trimToEmpty(step.confirmButtonText),
                    helpUrl = step.helpUrl?.let { WebViewErrorHelper.sanitizeUrl(it, WebViewErrorHelper.allowedDomains) },
                )
            }
            ?.filter {
                // Fields were already trimmed, so whitespace-only text counts as empty. A step is
                // dropped only when all four texts are empty and helpUrl is null. If every step is
                // dropped, takeIf turns the empty list into null, and the remote path counts as
                // absent.
                it.title.isNotEmpty() || it.descSuffix.isNotEmpty() || it.deviceImage.isNotEmpty() || it.btnText.isNotEmpty() || it.helpUrl != null
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let { items ->
                items.mapIndexed { index, step ->
                    val finalBtnText = step.btnText.ifEmpty {
                        // The index is the step's position after filtering, so dropped steps never
                        // shift which step is last. For example, three kept steps with empty
                        // button text get str100000000000164, str100000000000164 and
                        // str100000000000166.
                        val isLastStep = index == items.lastIndex
                        getString(
                            if (isLastStep) R.string.str100000000000166
                            else R.string.str100000000000164
                        )
                    }
                    // Only the button text changes; a non-empty remote button text is kept as
                    // given.
                    step.copy(btnText = finalBtnText)
                }
            }
            ?.let { steps ->
                val helpUrls = steps
                    .mapNotNull { it.helpUrl }
                    .distinct()
                // Help links are compared after deduplication. With [a, null, a] there is one
                // distinct link, so all three steps get a. With [a, b, null] each step keeps its
                // own value, null included.
                GuideDisplayData(
                    guideStyle = GuideStyle.STEP_BY_STEP,
                    step = 1,
                    steps = when (helpUrls.size) {
                        // helpUrls is empty only if every step's helpUrl is already null, so this
                        // branch leaves the values unchanged.
                        0 -> steps.map { s -> s.copy(helpUrl = null) }
                        // A single shared help link is applied to every step
                        1 -> steps.map { s -> s.copy(helpUrl = helpUrls.first()) }
                        else -> steps
                    },
                )
            }

        // These two models always use the bundled guide, even when remote steps exist
        val productModel = PowerBankModel.PowerBankModelLookup.findByName(productSerialNo)
        val useRemote = remoteData != null &&
            productModel != PowerBankType196614 && productModel != PowerBankType196623

        // The bundled guide is built only when the remote one is not used, so remote data and
        // local data never both exist.
        val localGuideData = if (useRemote) null else run {
            val model = PowerBankModel.PowerBankModelLookup.findByName(productSerialNo)
            // Branch order matters: the two specific types are tested before the allTypes
            // membership check, so they keep their own images and animations even if allTypes also
            // contains them. Models matching no branch yield null.
            when (model) {
                is PowerBankType196614 -> GuideDisplayData(
                    guideStyle = GuideStyle.ALL_IN_ONE,
                    showHelpButton = model in PowerBankModel.PowerBankType.allTypes,
                    steps = listOf(
                        GuideStepItem(
                            title = getString(R.string.str100000000000080),
                            highlightDesc = getString(R.string.str100000000000177),
                            descSuffix = "${getString(R.string.str120000000000053)}，",
                            deviceImageRes = R.mipmap.pb610_guide,
                        ),
                        GuideStepItem(
                            highlightDesc = getString(R.string.str100000000000190),
                            descSuffix = getString(R.string.str110000000000177),
                            deviceImageRes = R.mipmap.pb610_guide_empty,
                            lottieAsset = "ble_connect.json",
                            btnText = getString(R.string.str100000000000166),
                        ),
                    ),
                )

                is PowerBankType196623 -> GuideDisplayData(
                    guideStyle = GuideStyle.ALL_IN_ONE,
                    showHelpButton = model in PowerBankModel.PowerBankType.allTypes,
                    steps = listOf(
                        GuideStepItem(
                            title = getString(R.string.str100000000000080),
                            highlightDesc = getString(R.string.str100000000000177),
                            descSuffix = "${getString(R.string.str120000000000053)}，",
                            deviceImageRes = R.mipmap.pb610_guide_w,
                        ),
                        GuideStepItem(
                            highlightDesc = getString(R.string.str100000000000190),
                            descSuffix = getString(R.string.str110000000000177),
                            deviceImageRes = R.mipmap.pb610_guide_empty_w,
                            lottieAsset = "ble_connect_w.json",
                            btnText = getString(R.string.str100000000000166),
                        ),
                    ),
                )

                in PowerBankModel.PowerBankType.allTypes -> GuideDisplayData(
                    guideStyle = GuideStyle.ALL_IN_ONE,
                    showHelpButton = model in PowerBankModel.PowerBankType.allTypes,
                    steps = listOf(
                        GuideStepItem(
                            title = getString(R.string.str100000000000080),
                            highlightIn = getString(R.string.str120000000000042),
                            descSuffix = getString(R.string.str100000000000234),
                            deviceImageRes = R.mipmap.usb_introduce_1,
                        ),
                        GuideStepItem(
                            highlightIn = getString(R.string.str120000000000043),
                            descSuffix = getString(R.string.str100000000000236),
                            deviceImageRes = if (model.getRating() in usb3ProductIds) {
                                // For example, a getRating() of 196624 is in usb3ProductIds and
                                // selects this image, while a value outside the set falls to
                                // usb_introduce_2.
                                R.mipmap.usb_introduce_3
                            } else {
                                R.mipmap.usb_introduce_2
                            },
                            btnText = getString(R.string.str100000000000164),
                        ),
                    ),
                )

                is DesktopChargerFastB -> GuideDisplayData(
                    guideStyle = GuideStyle.ALL_IN_ONE,
                    showHelpButton = (model as PowerBankModel) in PowerBankModel.PowerBankType.allTypes,
                    steps = listOf(
                        GuideStepItem(
                            title = getString(R.string.str100000000000080),
                            highlightIn = getString(R.string.str100000000000249),
                            descSuffix = "${getString(R.string.str100000000000247)}\n${getString(R.string.str100000000000248)}",
                            deviceImageRes = R.mipmap.x776_guide,
                            btnText = getString(R.string.str100000000000246),
                        ),
                    ),
                )

                else -> null
            }
        }

        // When neither path produced data, this is null and the caller gets no guide.
        val resolvedGuideData = if (useRemote) remoteData else localGuideData
        // useRemote is tested first, so REMOTE_DYNAMIC is reported whenever remote steps were
        // used, and NONE only when both results are null.
        val source = when {
            useRemote -> GuideDataSource.REMOTE_DYNAMIC
            localGuideData != null -> GuideDataSource.LOCAL_STATIC
            else -> GuideDataSource.NONE
        }
        // Exactly one log entry is written per call, whatever the source.
        AppLogger.log(
            TAG,
            buildString {
                append("guide_data_resolved source=").append(source.name)
                // The serial number comes from the caller, so it is written through
                // appendJsonString rather than appended raw.
                append(" productSerialNo=").appendJsonString(productSerialNo)
                append(" guideStyle=").append(resolvedGuideData?.guideStyle?.name ?: "null")
                // Remote data always sets step to 1. For local data the value comes from
                // GuideDisplayData's default, and 0 is printed only when there is no data.
                append(" currentStep=").append(resolvedGuideData?.step ?: 0)
                append(" stepCount=").append(resolvedGuideData?.steps?.size ?: 0)
                append(" showHelpButton=").append(resolvedGuideData?.showHelpButton ?: false)
                append(" steps=[")
                resolvedGuideData?.steps?.forEachIndexed { index, step ->
                    if (index > 0) {
                        append(',')
                    }
                    append("{index=").append(index)
                    append(",title=").appendJsonString(step.title)
                    append(",highlightDesc=").appendJsonString(step.highlightDesc)
                    append(",highlightIn=").appendJsonString(step.highlightIn)
                    append(",descSuffix=").appendJsonString(step.descSuffix)
                    // Remote image addresses go through sanitizeUrl before being logged; the other
                    // text fields are only escaped.
                    append(",deviceImage=").appendJsonString(sanitizeUrl(step.deviceImage))
                    // A missing resource id is written as the bare text null, not as a quoted
                    // string.
                    append(",deviceImageRes=").append(step.deviceImageRes ?: "null")
                    append(",lottieAsset=").appendJsonString(step.lottieAsset)
                    append(",btnText=").appendJsonString(step.btnText)
                    // The help link is passed to sanitizeUrl only when it is present; a null link
                    // goes straight to appendJsonString.
                    append(",helpUrl=").appendJsonString(step.helpUrl?.let(::sanitizeUrl))
                    append('}')
                }
                append(']')
            },
        )
        // The value returned is the same object that was logged, so the log shows exactly what the
        // caller receives.
        return resolvedGuideData
    }

    /**
     * Null becomes the empty string and surrounding whitespace is removed; for example, "  Next "
     * becomes "Next" and null becomes "". The remote filter relies on this to treat blank fields
     * as missing.
     */
    fun trimToEmpty(value: String?): String = value?.trim().orEmpty()
}
