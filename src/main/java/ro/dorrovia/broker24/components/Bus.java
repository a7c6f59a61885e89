package ro.dorrovia.broker24.components;

/**
 * The app's event bus. It is registered by Dependencies, but no screen posts or listens yet.
 */
public interface Bus {
}
