package com.aldaria.android.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.dto.PushNotificationMessage;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.util.CollectionUtil;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

@Singleton
public class GCMMessageReceivedSerializer {

    @Inject
    Logger logger;

    @Inject
    public GCMMessageReceivedSerializer() {
    }

    /**
     * Deserialize all push notifications from the cloud platform
     * @param key Key to identity the message object on the {@link Bundle} objects
     * @param messages Queue of bundles
     * @return List of push notifications
     * @throws MonetException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public List<PushNotificationMessage> deserialize(String key, Queue<Bundle> messages) throws MonetException, IOException, ClassNotFoundException {
        List<PushNotificationMessage> pushes = new ArrayList<>();
        // Polling until empty drains the caller's queue. If one bundle fails, the earlier ones are
        // already consumed and the rest stay queued.
        while (!CollectionUtil.isEmpty(messages)) {
            String message = messages.poll().getString(key);
            pushes.add(this.deserialize(message));
        }
        return pushes;
    }

    /**
     * Deserialize one push notification
     * @param message Serialized object in base64 string format
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws MonetException
     */
    public PushNotificationMessage deserialize(String message) throws IOException, ClassNotFoundException, MonetException, IllegalArgumentException {
        // Null or empty input is rejected before any decoding.
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("Invalid value for message: \"" + message + "\"");
        }

        byte[] messageBuffer = Base64.decodeBase64(message.getBytes());
        ByteArrayInputStream messageStream = new ByteArrayInputStream(messageBuffer);

        String deserializedMessage = IOUtils.toString(messageStream);
        messageStream.close();

        logger.i("GM_GCM", "Deserialized message is: " + deserializedMessage);

        // The decoded text is a numeric API version followed by JSON that starts at the first '{'.
        // Example: "12{\"id\":\"a\"}" gives version 12 and json {"id":"a"}. With no '{' the index
        // is -1 and substring throws. With nothing before the '{', parseLong throws.
        int indexOfKey = deserializedMessage.indexOf("{");

        String version = deserializedMessage.substring(0, indexOfKey);
        String json = deserializedMessage.substring(indexOfKey, deserializedMessage.length());

        PushNotificationMessage push = SerializerUtil.fromToObject(json, PushNotificationMessage.class);
        push.setApiVersion(Long.parseLong(version));

        return push;
    }
}
