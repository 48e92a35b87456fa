/*
 * Declares a reader that returns one typed value per call, addressed by a context object and an
 * integer index, with one method per primitive kind plus readMessage for a BundleSpec. readObject
 * differs: it takes a Descriptor, a Deserializer and the value held before, and getSize reports a
 * count for a whole Descriptor.
 */
package encoding;

import descriptor.Descriptor;

import serial.Deserializer;

import util.DrawableUtils;

public interface FieldReader {
    void beginRead(Descriptor descriptor);

    byte readByte(DrawableUtils drawableUtils, int index);

    char readChar(DrawableUtils drawableUtils, int index);

    double readDouble(DrawableUtils drawableUtils, int index);

    float readFloat(DrawableUtils drawableUtils, int index);

    int readInt(DrawableUtils drawableUtils, int index);

    long readLong(DrawableUtils drawableUtils, int index);

    BundleSpec readMessage(DrawableUtils drawableUtils, int index);

    <T> T readObject(Descriptor descriptor, int index, Deserializer deserializer, T previousValue);

    short readShort(DrawableUtils drawableUtils, int index);

    boolean readBoolean(DrawableUtils drawableUtils, int index);

    /**
     * Takes the Descriptor itself rather than an index, so the result concerns the whole
     * descriptor and not one field.
     */
    int getSize(Descriptor descriptor);
}
