/*
 * A mutable value that holds a direction id, command id, sequence number and payload bytes, with
 * getters, setters and an all-fields constructor. The nested DirectionId constants give three
 * direction values, and setDirectionId accepts any int.
 */
package rtcx.im.sdk;

public class Message {
    private int cmdId;
    private byte[] data;
    private int directionId;
    private long seq;

    /**
     * A non-static inner class that serves only as a holder for constants, which can be read
     * without an instance.
     */
    public class DirectionId {
        public static final int DIRECTION_CLIENT_TO_CLIENT = 3;
        public static final int DIRECTION_CLIENT_TO_SERVER = 1;
        public static final int DIRECTION_SERVER_TO_CLIENT = 2;

        public DirectionId() {
        }
    }

    public int getCmdId() {
        return this.cmdId;
    }

    /**
     * Returns the stored array reference itself, so callers that change it change this message.
     */
    public byte[] getData() {
        return this.data;
    }

    public int getDirectionId() {
        return this.directionId;
    }

    public long getSeq() {
        return this.seq;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDirectionId(int directionId) {
        this.directionId = directionId;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public Message() {
    }

    public Message(int directionId, int cmdId, long seq, byte[] data) {
        this.directionId = directionId;
        this.cmdId = cmdId;
        this.seq = seq;
        this.data = data;
    }
}
