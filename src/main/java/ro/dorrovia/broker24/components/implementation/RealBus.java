package ro.dorrovia.broker24.components.implementation;

import ro.dorrovia.broker24.components.Bus;

/**
 * Registered as the Bus; it holds no events, since nothing posts any.
 */
public class RealBus implements Bus {
}
