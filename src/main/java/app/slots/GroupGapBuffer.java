/*
 * Queues GroupOperation entries, with their arguments, in three parallel growable arrays and later
 * replays them in order. pushGroup appends an operation and reserves its intArgCount int slots and
 * objectArgCount object slots at the end of the flat arrays. The SlotWriteHelper methods then fill
 * the object slots of the most recently pushed operation. applyChanges walks the queue with a
 * GroupCursor whose offsets mark where each operation's arguments begin. It runs every operation
 * and clears the buffer once all have finished.
 */
package app.slots;

import androidx.compose.runtime.composer.gapbuffer.k_2;
import androidx.compose.runtime.internal.l_2;

import app.arrays.ByteArrayUtils;
import app.compose.ComposeUtils;
import app.webview.compat.AbstractEncoder;

public final class GroupGapBuffer extends AbstractEncoder {
    public GroupOperation[] groups = new GroupOperation[16];
    public int[] intData = new int[16];
    public Object[] objectData = new Object[16];
    public int groupCount;
    public int intCount;
    public int objectCount;

    public GroupGapBuffer() {
        super(0);
    }

    public final boolean isEmpty() {
        return this.groupCount == 0;
    }

    public final void pushGroup(GroupOperation group) {
        int count = this.groupCount;
        GroupOperation[] oldGroups = this.groups;
        int length = oldGroups.length;
        // The group array gains exactly one entry per call, so checking for equality is enough.
        // Growth adds the current size, capped at 1024: 16 becomes 32, and 2048 becomes 3072.
        if (count == length) {
            int newSize = count + (count > 1024 ? 1024 : count);
            GroupOperation[] newGroups = new GroupOperation[newSize];
            System.arraycopy(oldGroups, 0, newGroups, 0, count);
            this.groups = newGroups;
        }
        int requiredInts = this.intCount + group.intArgCount;
        int[] oldInts = this.intData;
        int intCapacity = oldInts.length;
        // If one growth step cannot hold the new arguments, the exact requirement is used instead.
        // For example, with capacity 16 and intCount 14, pushing 40 ints needs 54, which is more
        // than the grown 32, so 54 is allocated.
        if (requiredInts > intCapacity) {
            int grownInts = intCapacity + (intCapacity > 1024 ? 1024 : intCapacity);
            if (grownInts >= requiredInts) {
                requiredInts = grownInts;
            }
            int[] newInt = new int[requiredInts];
            ByteArrayUtils.copyInto(0, 0, oldInts, newInt, intCapacity);
            this.intData = newInt;
        }
        int requiredObjects = this.objectCount + group.objectArgCount;
        Object[] oldObjects = this.objectData;
        int objectCapacity = oldObjects.length;
        // Object storage follows the same rule as ints: the step equals the current capacity,
        // capped at 1024, unless the exact requirement is larger.
        if (requiredObjects > objectCapacity) {
            int step = objectCapacity;
            if (objectCapacity > 1024) {
                step = 1024;
            }
            int grownObjects = step + objectCapacity;
            if (grownObjects >= requiredObjects) {
                requiredObjects = grownObjects;
            }
            Object[] objectArr = new Object[requiredObjects];
            System.arraycopy(oldObjects, 0, objectArr, 0, objectCapacity);
            this.objectData = objectArr;
        }
        // The reserved argument slots are counted here but not written; callers set object values
        // afterwards through SlotWriteHelper.
        GroupOperation[] groups = this.groups;
        int groupCount = this.groupCount;
        this.groupCount = groupCount + 1;
        groups[groupCount] = group;
        this.intCount += group.intArgCount;
        this.objectCount += group.objectArgCount;
    }

    /**
     * Resets all three counts but keeps the array capacities for reuse. Only the used object
     * range, from 0 to objectCount, is passed to ByteArrayUtils.fill with null.
     */
    public final void clear() {
        this.groupCount = 0;
        this.intCount = 0;
        Object[] objects = this.objectData;
        int count = this.objectCount;
        ByteArrayUtils.fill(0, count, null, objects);
        this.objectCount = 0;
    }

    public final void applyChanges(androidx.compose.runtime.b_2<?> applier, k_2 writer, l_2 manager, SlotTableInspector slotTableInspector) {
        // With no groups queued there is nothing to run, but clear still resets the argument
        // counts.
        if (this.groupCount == 0) {
            clear();
            return;
        }
        GroupCursor groupCursor = new GroupCursor();
        while (true) {
            GroupOperation group = this.groups[groupCursor.groupIndex];
            // The context is captured before execute so that it is still available to build the
            // error context if execute throws.
            androidx.compose.runtime.composer.gapbuffer.b_2 scopedInsert = group.captureContext(groupCursor);
            try {
                group.execute(groupCursor, applier, writer, manager, slotTableInspector);
            } catch (Throwable th) {
                // On failure the throwable is rethrown and clear is not reached, so the queued
                // groups and counts stay in place.
                if (slotTableInspector != null) {
                    ComposeUtils.attachErrorContext(th, new androidx.compose.runtime.internal.a_2(2, scopedInsert, writer, slotTableInspector));
                }
                throw th;
            }
            // The cursor is passed to execute, so groupIndex is read back from it afterwards. An
            // index at or past groupCount ends the loop.
            int groupIndex = groupCursor.groupIndex;
            int groupCount = this.groupCount;
            if (groupIndex >= groupCount) {
                break;
            }
            GroupOperation current = this.groups[groupIndex];
            // Offsets move past the finished group's arguments. For example, after a group with 2
            // ints and 1 object, the next group reads from int 2 and object 1.
            groupCursor.intOffset += current.intArgCount;
            groupCursor.objectOffset += current.objectArgCount;
            int nextIndex = groupIndex + 1;
            groupCursor.groupIndex = nextIndex;
            if (nextIndex >= groupCount) {
                break;
            }
        }
        clear();
    }

    /**
     * The last pushed group's object slots start at objectCount minus its objectArgCount. With
     * objectCount 5 and a last group of 3 slots, index 0 maps to slot 2. At least one group must
     * have been pushed; otherwise groupCount - 1 is -1 and the array access throws.
     */
    public static final class SlotWriteHelper {
        public static final <T> void setLastObject(GroupGapBuffer groupGapBuffer, int index, T obj) {
            groupGapBuffer.objectData[(groupGapBuffer.objectCount - groupGapBuffer.groups[groupGapBuffer.groupCount - 1].objectArgCount) + index] = obj;
        }

        public static final <T, S> void setLastTwoObjects(GroupGapBuffer groupGapBuffer, int firstIndex, T obj, int secondIndex, S obj2) {
            int base = groupGapBuffer.objectCount - groupGapBuffer.groups[groupGapBuffer.groupCount - 1].objectArgCount;
            Object[] objects = groupGapBuffer.objectData;
            objects[firstIndex + base] = obj;
            objects[base + secondIndex] = obj2;
        }

        /**
         * Writes base, base + 1 and base + 2, so the last pushed group is expected to have
         * reserved at least three object slots.
         */
        public static final void setLastThreeObjects(GroupGapBuffer groupGapBuffer, Object obj, Object obj2, Object obj3) {
            int base = groupGapBuffer.objectCount - groupGapBuffer.groups[groupGapBuffer.groupCount - 1].objectArgCount;
            Object[] objects = groupGapBuffer.objectData;
            objects[base] = obj;
            objects[base + 1] = obj2;
            objects[base + 2] = obj3;
        }
    }

    /**
     * An inner class, so its getters always read the enclosing buffer's current arrays. Each index
     * is relative to the offsets of the group being executed.
     */
    public final class GroupCursor {
        public int groupIndex;
        public int intOffset;
        public int objectOffset;

        public final int getIntAt(int index) {
            return GroupGapBuffer.this.intData[this.intOffset + index];
        }

        public final <T> T getObjectAt(int index) {
            return (T) GroupGapBuffer.this.objectData[this.objectOffset + index];
        }
    }
}
