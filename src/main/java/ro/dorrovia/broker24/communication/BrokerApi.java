/*
 * Implements each Api call as one form POST to an action path under the instance's address. Every
 * call goes through post, which builds the URL from the current setting, encodes the fields,
 * checks the status and turns the JSON reply into a ServerResponse. The setting is read on each
 * call, so a changed address takes effect on the next request.
 */
package ro.dorrovia.broker24.communication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ro.dorrovia.broker24.communication.exception.ApiException;
import ro.dorrovia.broker24.components.Settings;
import ro.dorrovia.broker24.dependencies.Main;
import ro.dorrovia.broker24.model.ServerResponse;
import ro.dorrovia.broker24.utils.StringUtils;

/**
 * Posts form fields to the instance's server and reads its JSON answer
 * {"success", "message", "id", "dt"}. The address is the "server_url" setting, a pattern in which
 * %s is the instance name.
 */
public class BrokerApi implements Api {
    /**
     * Settings key whose value replaces the default address pattern.
     */
    public static final String SERVER_URL = "server_url";
    public static final String DEFAULT_SERVER_URL = "https://%s.dorrovia.ro/api/";

    private static final int TIMEOUT = 15000;

    @Override
    public ServerResponse activateBroker(String instance, String tel, String email, String imei) throws ApiException, IOException {
        return post(instance, "activate", "tel", tel, "email", email, "imei", imei);
    }

    @Override
    public ServerResponse confirmBrokerKey(String agentId, String key, String instance) throws ApiException, IOException {
        return post(instance, "confirm", "id", agentId, "key", key);
    }

    @Override
    public ServerResponse disableBroker(String agentId, String code, String instance) throws ApiException, IOException {
        // The disable code is sent under the same "key" field name as the activation key.
        return post(instance, "disable", "id", agentId, "key", code);
    }

    /**
     * fields alternates names and values.
     */
    private ServerResponse post(String instance, String action, String... fields) throws ApiException, IOException {
        String address = Main.get(Settings.class).getString(SERVER_URL, DEFAULT_SERVER_URL);
        URL url = new URL(String.format(address, instance) + action);

        StringBuilder body = new StringBuilder();
        // fields must have an even length. For "id", "7", "key", "12 34" the body is
        // id=7&key=12+34, and a null value is sent as an empty one.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Each timeout is 15 seconds and applies separately to connecting and to reading.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Any status other than 200 fails before the body is read, so error pages never reach
            // the JSON parser.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ApiException(String.format("%s answered %d", url, status));
            }

            String reply = StringUtils.getStringFromInputStream(connection.getInputStream());
            try {
                JSONObject json = new JSONObject(reply);
                // A missing or non-boolean "success" throws JSONException, which becomes
                // ApiException. A missing message or id becomes an empty string, while a missing
                // dt stays null.
                return new ServerResponse(json.getBoolean("success"), json.optString("message", ""),
                        json.optString("id", ""), json.has("dt") ? json.getString("dt") : null);
            } catch (JSONException e) {
                throw new ApiException(String.format("%s answered \"%s\"", url, reply), e);
            }
        } finally {
            connection.disconnect();
        }
    }
}
