// Stand-in for Google Cloud Messaging (a messaging service): registration hands back an id derived from the
// app and its sender ids; a message is an intent with the GCM receive action, typed by its message_type extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * The id is made here from the package and sender ids, so the same input always gives the same
     * id; in GCM the server issues it.
     */
    public String register(String... senderIds) throws IOException {
        String app = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
        return UUID.nameUUIDFromBytes(app.getBytes("UTF-8")).toString();
    }

    /** The type of a received message, or null if the intent is not a GCM message. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
