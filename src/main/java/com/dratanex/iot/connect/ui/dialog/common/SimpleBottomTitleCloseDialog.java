package com.dratanex.iot.connect.ui.dialog.common;

import com.dratanex.iot.connect.ui.dialog.BaseBottomTitleCloseDialog;

/**
 * 底部可关闭的带标题弹窗，无额外实现的{@link BaseBottomTitleCloseDialog}
 */
public final class SimpleBottomTitleCloseDialog<T> extends BaseBottomTitleCloseDialog<Object> {
}
