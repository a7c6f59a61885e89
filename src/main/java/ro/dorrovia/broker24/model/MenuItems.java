/*
 * Read-only menu entry that holds a resource id, a display name and a fragment class name as a
 * string; it has no setters, so the values are fixed at construction.
 */
package ro.dorrovia.broker24.model;

public class MenuItems {
    private int resId;
    private String name;
    private String fragmentClass;

    public MenuItems(int resId, String name, String fragmentClass) {
        this.resId = resId;
        this.name = name;
        this.fragmentClass = fragmentClass;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public String getFragmentClass() {
        return fragmentClass;
    }
}
