/*
 * Wraps Paho calls for app code over a connection MqttService holds per server URI and client id.
 * Every call looks that connection up again, so clients built with the same URI and id share one
 * MqttAsyncClient. Each action wraps the caller's listener in a token and gives Paho what
 * token.forward() returns. disconnect closes and removes the shared connection once the disconnect
 * succeeds, so the next call creates a fresh one.
 */
package com.ixleto.iot.appsdk.mqtt.service;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * An MQTT client for app code: asynchronous calls that report to an IMqttActionListener with an
 * {@link MqttToken}, over a connection {@link MqttService} keeps (Paho's MqttAsyncClient).
 */
public class MqttAndroidClient {
    private final Context context;
    private final String serverURI;
    private final String clientId;
    /**
     * Kept so that a connection created later, after a close, gets the same callback.
     */
    private MqttCallback callback;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        this.context = context;
        this.serverURI = serverURI;
        this.clientId = clientId;
    }

    private MqttAsyncClient connection() throws MqttException {
        // Creates the shared client on first use. A MqttException from creating it, such as one
        // for an invalid URI, reaches the caller.
        MqttAsyncClient client = MqttService.connection(serverURI, clientId);
        client.setCallback(callback);
        return client;
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
        try {
            // Applied at once as well, so messages on an existing connection reach the new
            // callback.
            MqttService.connection(serverURI, clientId).setCallback(callback);
        } catch (MqttException ignored) {
            // A bad server URI is reported by connect.
        }
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener) throws MqttException {
        MqttToken token = new MqttToken(this, userContext, listener);
        connection().connect(options, userContext, token.forward());
        return token;
    }

    public boolean isConnected() {
        try {
            // Asking creates the shared client if there is none yet; a failure to create one reads
            // as not connected.
            return MqttService.connection(serverURI, clientId).isConnected();
        } catch (MqttException e) {
            return false;
        }
    }

    /** Disconnects and gives the connection up, without waiting. */
    public IMqttToken disconnect() throws MqttException {
        return disconnect(null, null);
    }

    public IMqttToken disconnect(Object userContext, IMqttActionListener listener) throws MqttException {
        MqttToken token = new MqttToken(this, userContext, listener);
        MqttAsyncClient client = connection();
        // When not connected, the connection is closed and success is reported synchronously,
        // before the token is returned, without contacting the server.
        if (!client.isConnected()) {
            MqttService.close(serverURI, clientId);
            token.forward().onSuccess(null);
            return token;
        }
        client.disconnect(userContext, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                // Closed only after a successful disconnect. On failure the connection stays
                // registered, and later calls on this URI and id reuse it.
                MqttService.close(serverURI, clientId);
                token.forward().onSuccess(asyncActionToken);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                token.forward().onFailure(asyncActionToken, exception);
            }
        });
        return token;
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener listener) throws MqttException {
        MqttToken token = new MqttToken(this, userContext, listener);
        connection().subscribe(topic, qos, userContext, token.forward());
        return token;
    }

    public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener listener) throws MqttException {
        MqttToken token = new MqttToken(this, userContext, listener);
        connection().unsubscribe(topic, userContext, token.forward());
        return token;
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message, Object userContext, IMqttActionListener listener) throws MqttException {
        // The delivery token keeps the published message alongside the caller's context and
        // listener.
        DeliveryTokenImpl token = new DeliveryTokenImpl(this, userContext, listener, message);
        connection().publish(topic, message, userContext, token.forward());
        return token;
    }

    public String getServerURI() {
        return serverURI;
    }

    public String getClientId() {
        return clientId;
    }

    public Context getContext() {
        return context;
    }
}
