/*
 * Stores brokers by numeric row id and by instance name. saveInstance returns the id that the
 * other lookups and delete take. The activation time is kept beside each broker but is read only
 * through getTimeStampById.
 */
package ro.dorrovia.broker24.database;

import java.util.List;

import ro.dorrovia.broker24.model.Broker;

/**
 * The activated brokers stored on this device.
 */
public interface BrokerDb {
    List<Broker> getInstances();

    /**
     * Null when no broker has this id.
     */
    Broker getInstanceById(int id);

    /**
     * Null when no broker has this instance name.
     */
    Broker getBrokerByname(String name);

    List<String> getInstanceNames();

    /**
     * Stores the broker with its activation time in epoch seconds and returns the new id.
     */
    int saveInstance(Broker broker, long seconds);

    /**
     * The activation time in epoch seconds, or 0 when no broker has this id.
     */
    long getTimeStampById(int id);

    void delete(int id);
}
