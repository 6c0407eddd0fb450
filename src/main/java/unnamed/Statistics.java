/*
 * Keeps three rows of counters as one shared instance that the save manager persists. Each row has
 * primary, secondary and tertiary arrays of three ints. increment adds to one cell in the arrays
 * that current settings select, and writeState and readState move all 27 ints in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Statistics implements Persistable
{
    //<editor-fold defaultstate="collapsed" desc="variables">
    private static Statistics instance = null;
    /**
     * Rows are indexed 0 to 2, and each row's three arrays are also indexed 0 to 2.
     */
    private Counters[] rows = new Counters[3];
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructors">
    private Statistics()
    {
        for (int i = 0; i < 3; i++) 
        {
            rows[i] = new Counters(this);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="methods">
    public final void writeState(DataOutputStream os)
    {
        try
        {
            // Writes row 0's primary, secondary and tertiary values, then row 1 and row 2: 27
            // ints, or 108 bytes. readState must follow the same order.
            for (int i = 0; i < 3; i++) 
            {
                for (int j = 0; j < 3; j++) 
                {
                    os.writeInt(rows[i].primary[j]);
                }
                for (int j = 0; j < 3; j++) 
                {
                    os.writeInt(rows[i].secondary[j]);
                }
                for (int j = 0; j < 3; j++) 
                {
                    os.writeInt(rows[i].tertiary[j]);
                }
            }
        }
        catch (Exception e)
        {}
    }

    public final void readState(DataInputStream is)
    {
        // A read error stops the loop and leaves the remaining counters at their current values.
        try
        {
            for (int i = 0; i < 3; i++) 
            {
                for (int j = 0; j < 3; j++) 
                {
                    rows[i].primary[j] = is.readInt();
                }
                for (int j = 0; j < 3; j++) 
                {
                    rows[i].secondary[j] = is.readInt();
                }
                for (int j = 0; j < 3; j++) 
                {
                    rows[i].tertiary[j] = is.readInt();
                }
            }
        }
        catch (Exception e)
        {}
    }

    final Counters getRow(int index)
    {
        // index must be 0 to 2.
        return rows[index];
    }

    /**
     * primary always counts; secondary and tertiary count only while hidden pieces or the move
     * timer are enabled, so they never exceed primary.
     */
    final void increment(int row, int col)
    {
        // Example: increment(1, 2) with only the move timer on adds 1 to rows[1].primary[2] and
        // rows[1].tertiary[2].
        rows[row].primary[col]++;

        if (Settings.getInstance().isHiddenPiecesEnabled()) 
        {
            rows[row].secondary[col]++;
        }

        if (Settings.getInstance().isMoveTimerEnabled()) 
        {
            rows[row].tertiary[col]++;
        }
    }
    //</editor-fold>

    public static Statistics getInstance()
    {
        if (instance == null) 
        {
            instance = new Statistics();
        }
        return instance;
    }
}
