package quanovex.biz.noservice.service;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A JSON snapshot of what SignalStore holds for one subscription, for the debug log.
 */
final class SimStateStorage {
    private SimStateStorage() {
    }

    static String buildStateJson(Context context, int subId) {
        JSONObject json = new JSONObject();
        // The underscore keeps subscription 1 from picking up keys of subscription 11.
        String suffix = "_" + subId;
        for (Map.Entry<String, ?> entry : SignalStore.prefs(context).getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.endsWith(suffix)) continue;
            try {
                // The suffix is stripped, so "signal_dbm_3" becomes "signal_dbm".
                json.put(key.substring(0, key.length() - suffix.length()), entry.getValue());
            } catch (JSONException ignored) {
            }
        }
        return json.toString();
    }
}
