/*
 * Outgoing socket event kinds, each holding the event name write emits.
 */
package com.syvitra.floatingbrains;

public enum Type {

    JOIN("j"),
    MOVEMENT("m"),
    NAME("x"),
    MESSAGE("t");

    public final String id;

    Type(String id) {
        this.id = id;
    }
}
