package unnamed;

import java.util.Random;

//<editor-fold defaultstate="collapsed" desc="implementation">
public final class RandomUtil
{

    public static Random random;

    /**
     * Splits the non-negative int range into upperBoundary equal bands and retries on the leftover
     * top band, and on Integer.MIN_VALUE, whose absolute value stays negative. For example, with 3
     * the band size is 715827882, so raw values give 0..3 and a 3 is retried. upperBoundary must be
     * positive and random must be set beforehand.
     */
    public static final int nextBelow(int upperBoundary)
    {
        int value, unit = Integer.MAX_VALUE / upperBoundary;
        do
        {
            value = Math.abs(random.nextInt()) / unit;
        }
        while (value < 0 || value >= upperBoundary);
        return value;
    }
}
//</editor-fold>
