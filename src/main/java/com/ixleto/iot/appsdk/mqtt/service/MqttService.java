package com.ixleto.iot.appsdk.mqtt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Keeps the process's MQTT connections (Paho's MqttAsyncClient, one per server and client id), so
 * they outlive the screens that use them; a bound component gets the service itself.
 */
public class MqttService extends Service {
    private static final Map<String, MqttAsyncClient> CONNECTIONS = new ConcurrentHashMap<>();

    static synchronized MqttAsyncClient connection(String serverURI, String clientId) throws MqttException {
        String handle = serverURI + ":" + clientId;
        MqttAsyncClient client = CONNECTIONS.get(handle);
        if (client == null) {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
            CONNECTIONS.put(handle, client);
        }
        return client;
    }

    static void close(String serverURI, String clientId) {
        MqttAsyncClient client = CONNECTIONS.remove(serverURI + ":" + clientId);
        if (client != null) {
            try {
                client.close();
            } catch (MqttException ignored) {
                // Already closing: nothing left to release.
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }
}
