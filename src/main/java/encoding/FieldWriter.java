/*
 * Declares the writing counterpart to FieldReader, with one typed write per primitive kind, each
 * addressed by a context object and an integer index. writeObject differs: it takes a Descriptor
 * and a Serializer that accepts a supertype of the value.
 */
package encoding;

import descriptor.Descriptor;

import serial.Serializer;

import util.DrawableUtils;

public interface FieldWriter {
    void beginRead(Descriptor descriptor);

    void writeBoolean(DrawableUtils drawableUtils, int index, boolean value);

    void writeByte(DrawableUtils drawableUtils, int index, byte value);

    void writeChar(DrawableUtils drawableUtils, int index, char value);

    void writeDouble(DrawableUtils drawableUtils, int index, double value);

    void writeFloat(DrawableUtils drawableUtils, int index, float value);

    void writeInt(DrawableUtils drawableUtils, int index, int value);

    void writeLong(DrawableUtils drawableUtils, int index, long value);

    <T> void writeObject(Descriptor descriptor, int index, Serializer<? super T> serializer, T value);

    void writeShort(DrawableUtils drawableUtils, int index, short value);

    /**
     * Returns a NestedWriter for the field at the given index instead of writing a value directly.
     */
    NestedWriter nestedWriter(DrawableUtils drawableUtils, int index);
}
