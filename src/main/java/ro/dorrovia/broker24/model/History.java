/*
 * Carries one audit row between the screens and the history store. id and details have no getters,
 * and only name, instance, date and city reach the table.
 */
package ro.dorrovia.broker24.model;

/**
 * One audit row, written each time a code is shown.
 */
public class History {
    private int id;
    private String name;
    private String instance;
    private String date;
    private String city;
    /**
     * Not persisted, so rows read back from the store have it null.
     */
    private String details;

    public History(int id, String name, String instance, String date, String city, String details) {
        this.id = id;
        this.name = name;
        this.instance = instance;
        this.date = date;
        this.city = city;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public String getInstance() {
        return instance;
    }

    public String getDate() {
        return date;
    }

    public String getCity() {
        return city;
    }
}
