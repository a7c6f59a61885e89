/*
 * A holder with one slot for an implementation of T, read through a getter and replaced through a
 * setter.
 */
package ro.dorrovia.broker24.dependencies;

public interface InjectedComponent<T> {
    T getImplementation();

    void setImplementation(T implementation);
}
