package de.alnomex.lib;

/** A library class. */
public class Lib {
    public static String name() {
        return "lib";
    }
}
