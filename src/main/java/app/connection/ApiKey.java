package app.connection;

import com.google.android.gms.common.Feature;

import app.common.ObjectUtils;

final class ApiKey {
    private final ClientKey key;
    private final Feature feature;

    /**
     * The tag parameter is not stored, so it plays no part in equals or hashCode.
     */
    ApiKey(ClientKey clientKey, Feature requiredFeature, KeyTag tag) {
        key = clientKey;
        feature = requiredFeature;
    }

    static Feature getFeature(ApiKey apiKey) {
        return apiKey.feature;
    }

    static ClientKey getKey(ApiKey apiKey) {
        return apiKey.key;
    }


    /**
     * Equal when both the client key and the feature match; ObjectUtils.isEqual is used for each
     * pair.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof ApiKey)) {
            ApiKey other = (ApiKey) obj;
            return ObjectUtils.isEqual(key, other.key) && ObjectUtils.isEqual(feature, other.feature);
        }
        return false;
    }


    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, keeping both consistent for map keys.
        Object parts[] = new Object[2];
        parts[0] = key;
        parts[1] = feature;
        return ObjectUtils.hash(parts);
    }


    @Override
    public final String toString() {
        return ObjectUtils.describe(this).add("key", key).add("feature", feature).toString();
    }
}
