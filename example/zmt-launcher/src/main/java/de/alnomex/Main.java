package de.alnomex;

/** Prints its arguments and working directory. */
public class Main {
    public static void main(String[] args) {
        System.out.println("args: " + String.join(" ", args));
        System.out.println("working dir: " + System.getProperty("user.dir"));
    }
}
