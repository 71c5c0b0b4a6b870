/*
 * Holds one user_name string given at construction, readable and replaceable through its getter
 * and setter or directly within the package.
 */
package com.melrarix.concorderp.events;

public class BirthdatWishServiceEvent {

    public BirthdatWishServiceEvent(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    String user_name;

}
