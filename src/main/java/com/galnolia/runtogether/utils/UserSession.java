/*
 * Keeps the logged-in user in a static field and broadcasts integer events to registered observers
 * through an Observable that marks each dispatch as changed. Event 1 also rewrites the stored user
 * in LocalStore before observers are told.
 */
package com.galnolia.runtogether.utils;

import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.utils.storage.LocalStore;

import java.util.Observable;
import java.util.Observer;

public final class UserSession {
    private static UserInfo currentStudent;
    private static Observable observable = new ChangeNotifier();

    public static UserInfo getCurrentStudent() {
        return currentStudent;
    }

    public static void dispatchEvent(int event) {
        if (event == 1) {
            LocalStore.clearUser();
            // Clearing first and then saving currentStudent makes the stored user follow the
            // latest setCurrentStudent.
            LocalStore.saveUser(currentStudent);
        }
        // Observable calls each observer's update synchronously on the calling thread, passing the
        // event number as the argument.
        observable.notifyObservers(event);
    }

    public static void setCurrentStudent(UserInfo student) {
        currentStudent = student;
    }

    public static void removeObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    public static void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    public static boolean hasCurrentStudent() {
        return currentStudent != null;
    }

    /**
     * notifyObservers only fires after setChanged(), which only a subclass can call, so every
     * dispatch marks the change first.
     */
    private static final class ChangeNotifier extends Observable {
        @Override
        public final synchronized void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }
}
