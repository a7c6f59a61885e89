/*
 * Minimal InjectedComponent that keeps one implementation in a field; the field starts as null and
 * each setImplementation call overwrites it.
 */
package ro.dorrovia.broker24.dependencies;

public class PlainInjectedComponent<T> implements InjectedComponent<T> {
    private final Class<T> componentInterface;
    private T implementation;

    public PlainInjectedComponent(Class<T> componentInterface) {
        this.componentInterface = componentInterface;
    }

    @Override
    public T getImplementation() {
        return implementation;
    }

    @Override
    public void setImplementation(T implementation) {
        this.implementation = implementation;
    }
}
