package com.garvarex.saul.mundomanga3.lib;

/**
 * The one bus of the process, over greenrobot's default bus. Subscribers need at least one
 * method annotated with @Subscribe; posting delivers on the posting thread.
 */
public class GreenRobotEventBus implements EventBus {

    private static final GreenRobotEventBus INSTANCE = new GreenRobotEventBus();

    private org.greenrobot.eventbus.EventBus eventBus;

    private GreenRobotEventBus() {
        eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    @Override
    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    @Override
    public void post(Object event) {
        eventBus.post(event);
    }
}
