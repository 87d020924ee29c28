package de.alnomex.ext;

/** An external class. */
public class Ext {
    public static String name() {
        return "ext";
    }
}
