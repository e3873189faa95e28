// A plain stand-in for Google Play Services' InstanceID, used by GCMClientManagerImpl (register and
// unregister) and GCMRefreshTokenService (token refresh).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * The app install's instance id and the push tokens issued for it. Both are generated here
 * (UUID-based) and kept in the app's own preferences, so a token stays the same for the install
 * until {@link #deleteInstanceID()} drops the id and every token.
 */
public class InstanceID {

    private static final String PREFERENCES = "gms.instance_id";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN_PREFIX = "token|";

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Returns the token issued to this install for the sender (authorizedEntity) and scope, and
     * issues one when there is none yet. The extras carry no options this stand-in knows of.
     *
     * @throws IOException when the token cannot be stored
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = KEY_TOKEN_PREFIX + authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            String id = store.getString(KEY_ID, null);
            SharedPreferences.Editor editor = store.edit();
            if (id == null) {
                id = UUID.randomUUID().toString();
                editor.putString(KEY_ID, id);
            }
            // Made locally from UUIDs in this stub, with no network request and the extras
            // ignored; InstanceID gets its tokens from Google's servers.
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
            editor.putString(key, token);
            if (!editor.commit()) {
                throw new IOException("The instance id token could not be stored");
            }
        }
        return token;
    }

    /**
     * Drops the instance id and every token issued for it; the next getToken issues new ones.
     *
     * @throws IOException when the store cannot be cleared
     */
    public synchronized void deleteInstanceID() throws IOException {
        if (!store.edit().clear().commit()) {
            throw new IOException("The instance id could not be deleted");
        }
    }
}
