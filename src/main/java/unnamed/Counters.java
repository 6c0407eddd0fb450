/*
 * Holds three counter arrays of three ints each; Java starts every entry at zero.
 */
package unnamed;

public final class Counters {
    public int[] primary;
    public int[] secondary;
    public int[] tertiary;
            
    public Counters(Statistics stats) {
        primary = new int[3];
        secondary = new int[3];
        tertiary = new int[3];
    }
}
