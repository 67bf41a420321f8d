// Stands in for Firebase Remote Config. Replacement: nothing is fetched; the active values are the
// defaults of the XML resource given to setDefaultsAsync (<defaultsMap><entry><key/><value/></entry>),
// parsed on the first read with the running application's resources.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private int defaultsResource;
    private HashMap<String, String> values;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * The settings are ignored here, whereas the real Remote Config applies them to later fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        defaultsResource = resourceId;
        values = null;
        return Tasks.forResult(null);
    }

    // nothing fetched: the defaults stay active
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    // 0 for a key without a numeric value, as the real one
    public double getDouble(String key) {
        try {
            return Double.parseDouble(values().get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    // the caller gives no Context, so the application is taken from the framework's ActivityThread
    private synchronized HashMap<String, String> values() throws Exception {
        if (values == null) {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(defaultsResource);
            HashMap<String, String> parsed = new HashMap<>();
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG)
                    tag = parser.getName();
                else if (event == XmlPullParser.END_TAG)
                    tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag))
                    key = parser.getText().trim();
                else if (event == XmlPullParser.TEXT && "value".equals(tag))
                    parsed.put(key, parser.getText().trim());
            }
            parser.close();
            values = parsed;
        }
        return values;
    }
}
