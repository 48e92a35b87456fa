package com.dratanex.iot.connect.ui.dialog;

import android.os.Parcelable;

/**
 * 对话框中可选择的条目
 */
public interface SelectableItem extends Parcelable {
    /**
     * 是否选中
     * @return bool 选中状态
     */
    boolean isChecked();

    /**
     * 条目类型，默认为 {@link ItemType.Default#DEFAULT}
     * @return type
     */
    default ItemType getType() {
        // Items that do not override this all return the one shared DEFAULT instance, so a
        // reference comparison can tell the default type.
        return ItemType.Default.DEFAULT;
    }

    /**
     * @return sort
     */
    int getSortKey();

    /**
     * 标记选中状态
     * @param checked 选中
     */
    void setChecked(boolean checked);

    /**
     * 获取 Item展示文本
     */
    String getLabel();
}
