/*
 * Joystick directions, each with a one-letter code for the server; get maps unknown codes to NONE.
 */
package com.syvitra.floatingbrains;

public enum Dir {

    UP("z"),
    DOWN("s"),
    LEFT("q"),
    RIGHT("d"),
    NONE("-");

    public final String id;

    Dir(String id) {
        this.id = id;
    }

    public static Dir get(String id) {
        for (Dir d : values()) {
            if (d.id.equals(id))
                return d;
        }
        return NONE;
    }
}
