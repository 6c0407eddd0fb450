/*
 * Objects that write their state to a data stream and read it back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface Persistable
{
    public void writeState(DataOutputStream os);
    public void readState(DataInputStream is);
}
