package styleable

import com.dratanex.iot.connect.R

/**
 * The uikit widgets' attribute arrays (declared in res/values/attrs_uikit.xml). Attribute names
 * sort in the order the widgets read them by index.
 */
object TitleBarStyleable {
    /** UButton: 0 uButtonKind, 1 uButtonSize, 2 uButtonVariant. */
    @JvmField
    val UButton: IntArray = R.styleable.UButton

    /** UCheckBox: 0 uCheckType (0 checkbox, 1 radio). */
    @JvmField
    val UCheckBox: IntArray = R.styleable.UCheckBox

    /** UTermsView: 0 allow unchecked action, 1 button text, 2 checked, 3 terms text. */
    @JvmField
    val termsViewAttrs: IntArray = R.styleable.UTermsView

    /**
     * UStateView: 0 empty, 1 load failed, 2 message, 3 message colour, 4 no network, 5 reload
     * shown, 6 reload text, 7 server error, 8 timeout, 9 state type.
     */
    @JvmField
    val stateViewAttrs: IntArray = R.styleable.UStateView

    /**
     * UStateInputView: 0 text, 1 hint, 2 inputType, 3 imeOptions (android:), then 4 clear icon,
     * 5 error text, 6 error highlight, 7-9 left icon/shown/tint, 10 max length, 11 password,
     * 12 required, 13-15 right icon/shown/tint, 16 right shown, 17 right text, 18 state, 19 tip.
     */
    @JvmField
    val UStateInputView: IntArray = R.styleable.UStateInputView

    /**
     * UListItemView: 0 enabled, 1 arrow shown, 2 description, 3 divider shown, 4-5 icon/tint,
     * 6-8 right icon/size/tint, 9-10 right text/colour, 11 title, 12-13 title info icon/shown.
     */
    @JvmField
    val UListItemView: IntArray = R.styleable.UListItemView

    /**
     * UTitleBar: 0 title, 1 content colour, 2-3 left shown/text, 4-5 right first icon/shown,
     * 6-7 right second icon/shown, 8 title gravity, 9 title shown.
     */
    @JvmField
    val titleBarAttrs: IntArray = R.styleable.UTitleBar

    /** UPageTitleLayout: the 14 attributes of res/values/attrs_account.xml, by index. */
    @JvmField
    val attrs: IntArray = R.styleable.UPageTitleLayout
}
