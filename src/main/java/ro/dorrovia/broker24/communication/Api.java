/*
 * Declares the three calls an app makes to the broker server of a named instance. activateBroker
 * returns the agent id. confirmBrokerKey sends that id back with the key the user received.
 * disableBroker later uses the same id to withdraw the broker.
 */
package ro.dorrovia.broker24.communication;

import java.io.IOException;

import ro.dorrovia.broker24.communication.exception.ApiException;
import ro.dorrovia.broker24.model.ServerResponse;

/**
 * The broker server of one instance. A refusal is an unsuccessful response with the server's
 * message; a reply that can't be read throws ApiException, and a server that can't be reached
 * throws IOException.
 */
public interface Api {
    /**
     * On success the response id is the agent id, and the server sends a 6-character key to the
     * user.
     */
    ServerResponse activateBroker(String instance, String tel, String email, String imei) throws ApiException, IOException;

    /**
     * On success the response dt is the server time of the activation.
     */
    ServerResponse confirmBrokerKey(String agentId, String key, String instance) throws ApiException, IOException;

    ServerResponse disableBroker(String agentId, String code, String instance) throws ApiException, IOException;
}
