// Stand-in for com.google.firebase:firebase-iid's FirebaseInstanceId (the real one needs a FirebaseApp and Google's
// servers): the members the app calls. One random instance id and token per sender and scope for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    private final Map<String, String> tokens = new HashMap<>();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getId() {
        return id;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        String key = senderId + "/" + scope;
        if (!tokens.containsKey(key)) tokens.put(key, id + ":" + UUID.randomUUID());
        return tokens.get(key);
    }

    public Task<InstanceIdResult> getInstanceId() {
        try {
            final String token = getToken("default", "FCM");
            return Tasks.forResult(new InstanceIdResult() {
                public String getId() { return id; }
                public String getToken() { return token; }
            });
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
