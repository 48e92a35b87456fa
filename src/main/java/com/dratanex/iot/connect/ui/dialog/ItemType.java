/*
 * Marks an item's type; Default holds one shared DEFAULT instance.
 */
package com.dratanex.iot.connect.ui.dialog;

/**
 * 类型，见{@link SelectableItem#getType()}
 */
public abstract class ItemType {
    public static final class Default extends ItemType {
        public static final Default DEFAULT = new Default();
    }
}
