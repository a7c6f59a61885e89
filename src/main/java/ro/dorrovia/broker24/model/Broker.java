/*
 * Holds one broker's stored fields, with no setters. id is the row id from the store. Objects
 * built before saving carry an id that saveInstance never reads, so any value works there.
 */
package ro.dorrovia.broker24.model;

/**
 * One stored broker: its instance name, phone, email, the agent id the server issued and the
 * activation key.
 */
public class Broker {
    private int id;
    private String name;
    private String telNr;
    private String eMail;
    private String agentId;
    private String code;

    public Broker(int id, String name, String telNr, String eMail, String agentId, String code) {
        this.id = id;
        this.name = name;
        this.telNr = telNr;
        this.eMail = eMail;
        this.agentId = agentId;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTelNr() {
        return telNr;
    }

    public String geteMail() {
        return eMail;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getCode() {
        return code;
    }
}
