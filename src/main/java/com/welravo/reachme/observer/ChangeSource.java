package com.welravo.reachme.observer;

import java.util.Observable;

/**
 * Observable that marks itself as changed before every notification, so each
 * call to notifyObservers() reaches the observers.
 */
public class ChangeSource extends Observable {

    public ChangeSource(){
        super();
    }

    @Override
    public void notifyObservers(Object data) {
        // Observable skips notification unless the changed flag is set, and it clears the flag
        // after each notification.
        setChanged();
        super.notifyObservers(data);
    }
}
