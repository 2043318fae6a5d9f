package com.garvarex.saul.mundomanga3.lib;

/**
 * The bus that carries the models' results to the presenters. A subscriber gets events only
 * between register and unregister.
 */
public interface EventBus {

    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);
}
