/*
 * Wraps an MQTT action in a token that the caller can wait on or query. forward() supplies the
 * listener that goes to the Paho call. When Paho reports success or failure, that listener stores
 * Paho's token as the delegate and records the outcome under lock through finish. Only then does
 * it call the caller's listener with this wrapper. waitForCompletion blocks on the same lock until
 * finish has set complete, and the result getters read the delegate, so before completion they
 * return null, 0 or false.
 */
package com.ixleto.iot.appsdk.mqtt.service;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * The token an MqttAndroidClient call returns and hands to its listener: it follows the Paho token
 * of the underlying call and reports its completion to the caller's listener.
 */
public class MqttToken implements IMqttToken {
    private final MqttAndroidClient client;
    private Object userContext;
    private IMqttActionListener listener;
    /**
     * Paho's token of the underlying call, set on completion; each getter below reads it once into
     * a local so the null check and the call see the same value.
     */
    private volatile IMqttToken delegate;
    private volatile boolean complete;
    private volatile MqttException exception;
    private final Object lock = new Object();

    public MqttToken(MqttAndroidClient client, Object userContext, IMqttActionListener listener) {
        this.client = client;
        this.userContext = userContext;
        this.listener = listener;
    }

    /** The listener given to the Paho call: completes this token, then tells the caller. */
    IMqttActionListener forward() {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                // The delegate and outcome are recorded before the caller's listener runs, so a
                // listener that queries or waits on this token finds it finished.
                delegate = asyncActionToken;
                finish(null);
                // The listener is read once, so a concurrent setActionCallback can't change it
                // between the null check and the call.
                IMqttActionListener l = listener;
                if (l != null) {
                    l.onSuccess(MqttToken.this);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable error) {
                delegate = asyncActionToken;
                // A Throwable that isn't already an MqttException is wrapped, so getException and
                // waitForCompletion report failures as MqttException.
                finish(error instanceof MqttException ? (MqttException) error : new MqttException(error));
                IMqttActionListener l = listener;
                if (l != null) {
                    l.onFailure(MqttToken.this, error);
                }
            }
        };
    }

    /**
     * Sets exception before complete and wakes every waiter under the lock; a null error means
     * success, and a second call overwrites the earlier outcome.
     */
    void finish(MqttException error) {
        synchronized (lock) {
            exception = error;
            complete = true;
            lock.notifyAll();
        }
    }

    @Override
    public void waitForCompletion() throws MqttException {
        waitForCompletion(-1);
    }

    @Override
    public void waitForCompletion(long timeout) throws MqttException {
        synchronized (lock) {
            // A negative timeout waits without limit, because lock.wait(0) blocks until notified.
            // With timeout 500, end is now plus 500, and each wake-up recomputes what is left.
            // Once left reaches 0 with the token still incomplete, it throws a client-timeout
            // MqttException.
            long end = System.currentTimeMillis() + timeout;
            while (!complete) {
                long left = end - System.currentTimeMillis();
                if (timeout >= 0 && left <= 0) {
                    throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
                }
                try {
                    lock.wait(timeout < 0 ? 0 : left);
                } catch (InterruptedException e) {
                    throw new MqttException(e);
                }
            }
        }
        // Read after the lock is released; finish sets exception before complete and both are
        // volatile, so a finished wait sees the failure and rethrows that same object on every
        // call.
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public MqttException getException() {
        return exception;
    }

    @Override
    public void setActionCallback(IMqttActionListener listener) {
        this.listener = listener;
    }

    @Override
    public IMqttActionListener getActionCallback() {
        return listener;
    }

    @Override
    public IMqttAsyncClient getClient() {
        IMqttToken d = delegate;
        return d == null ? null : d.getClient();
    }

    public MqttAndroidClient getAndroidClient() {
        return client;
    }

    @Override
    public String[] getTopics() {
        IMqttToken d = delegate;
        return d == null ? null : d.getTopics();
    }

    @Override
    public void setUserContext(Object userContext) {
        this.userContext = userContext;
    }

    @Override
    public Object getUserContext() {
        return userContext;
    }

    @Override
    public int getMessageId() {
        IMqttToken d = delegate;
        return d == null ? 0 : d.getMessageId();
    }

    @Override
    public int[] getGrantedQos() {
        IMqttToken d = delegate;
        return d == null ? null : d.getGrantedQos();
    }

    @Override
    public boolean getSessionPresent() {
        IMqttToken d = delegate;
        return d != null && d.getSessionPresent();
    }

    @Override
    public MqttWireMessage getResponse() {
        IMqttToken d = delegate;
        return d == null ? null : d.getResponse();
    }
}
