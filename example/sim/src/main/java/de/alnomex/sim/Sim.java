package de.alnomex.sim;

/** A simulation, see <img src="doc-files/steps.svg" alt="steps">. */
public class Sim {
    public int step(int time) {
        return time + 1;
    }
}
