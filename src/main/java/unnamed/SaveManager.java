/*
 * Stores the state of every registered Persistable in record 1 of one record store. saveAll writes
 * each object's state in registration order into one byte array and replaces record 1; loadAll
 * hands that record to each object in the same order. The store is opened and closed inside each
 * call. Objects must be added before loading or saving, and their write and read formats must
 * match.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

//<editor-fold defaultstate="collapsed" desc="implementation">
public final class SaveManager
{

    private static final String RS_NAME = "RPS";
    public static SaveManager instance;
    private RecordStore store;
    //<editor-fold defaultstate="collapsed" desc="variables">
    private Vector persistables;
    //</editor-fold>

    private SaveManager()
    {
        try
        {
            store = RecordStore.openRecordStore(RS_NAME, true);
        }
        catch (Exception e)
        {
            store = null;
            return;
        }

        try
        {
            if (store.getNumRecords() < 1)
            {
                // An empty record 1 is created so setRecord(1, ...) can succeed on the first save;
                // record IDs in a new store start at 1.
                store.addRecord(null, 0, 0);
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }

        persistables = new Vector();
    }

    public final boolean hasSavedData()
    {
        try
        {
            store = RecordStore.openRecordStore(RS_NAME, false);
        }
        catch (Exception e)
        {
            return false;
        }

        boolean result = false;
        ByteArrayInputStream bais = null;
        try
        {
            // getRecord returns null for a record with no data, which is the state the constructor
            // leaves before anything is saved.
            byte[] data = store.getRecord(1);
            if (data != null)
            {
                bais = new ByteArrayInputStream(data);
            }
        }
        catch (Exception e)
        {
        }

        if (bais != null)
        {
            // Saved data means at least one byte in record 1; an empty or unreadable record counts
            // as none.
            if (bais.read() != -1)
            {
                result = true;
            }
            try
            {
                bais.close();
            }
            catch (Exception e)
            {
            }
        }

        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public final void addPersistable(Persistable persistable)
    {
        persistables.addElement(persistable);
    }

    public final void saveAll()
    {
        try
        {
            store = RecordStore.openRecordStore(RS_NAME, false);
        }
        catch (Exception e)
        {
            store = null;
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < persistables.size(); i++)
        {
            Persistable p = (Persistable) persistables.elementAt(i);
            // All objects share one buffer, so the record holds their states back to back with no
            // lengths or separators.
            p.writeState(new DataOutputStream(baos));
        }

        try
        {
            // A write failure is ignored and the previous record contents stay.
            store.setRecord(1, baos.toByteArray(), 0, baos.size());
        }
        catch (Exception e)
        {
        }

        try
        {
            baos.close();
        }
        catch (Exception e)
        {
        }

        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public final void loadAll()
    {
        try
        {
            store = RecordStore.openRecordStore(RS_NAME, false);
        }
        catch (Exception e)
        {
            return;
        }

        ByteArrayInputStream bais = null;
        try
        {
            bais = new ByteArrayInputStream(store.getRecord(1));
        }
        catch (Exception e)
        {
        }

        for (int i = 0; i < persistables.size(); i++)
        {
            Persistable p = (Persistable) persistables.elementAt(i);
            // Each object reads from the shared stream where the previous one stopped, so a reader
            // that takes too few or too many bytes shifts every later object.
            p.readState(new DataInputStream(bais));
        }

        try
        {
            bais.close();
        }
        catch (Exception e)
        {
        }
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public static SaveManager getInstance()
    {
        // Created on the first call; the check is not synchronized.
        if (instance == null)
        {
            instance = new SaveManager();
        }
        return instance;
    }
}
//</editor-fold>
