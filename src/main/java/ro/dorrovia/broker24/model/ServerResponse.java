/*
 * Result of one broker server call, with no setters, built by BrokerApi from the JSON reply.
 */
package ro.dorrovia.broker24.model;

/**
 * The broker server's answer. dt is the server time "yyyy-MM-dd HH:mm:ss" of a confirmed key and
 * null otherwise.
 */
public class ServerResponse {
    private boolean success;
    private String message;
    /**
     * The agent id after a successful activation; empty when the server sent none.
     */
    private String id;
    private String dt;

    /**
     * Leaves dt null, as for any answer other than a confirmed key.
     */
    public ServerResponse(boolean success, String message, String id) {
        this(success, message, id, null);
    }

    public ServerResponse(boolean success, String message, String id, String dt) {
        this.success = success;
        this.message = message;
        this.id = id;
        this.dt = dt;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getDt() {
        return dt;
    }
}
