/*
 * Reads and writes string settings by key, returning the given default when a key is unset.
 */
package ro.dorrovia.broker24.components;

/**
 * Persistent key/value settings, e.g. the "PIN", the "imei" and the broker server address.
 */
public interface Settings {
    String getString(String key, String defaultValue);

    void putString(String key, String value);
}
