/*
 * Plays one sound at a time from a list of resource paths. load only stores the paths. play stops
 * the current sound, reads the chosen resource into memory, builds a Sound from it and plays it.
 * setEnabled(false) stops playback, and later play calls then return true without playing. The
 * player is replaced under playerLock.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

//<editor-fold defaultstate="collapsed" desc="implementation">
public final class SoundManager
{

    //<editor-fold defaultstate="collapsed" desc="variables">
    private static boolean enabled = true;
    private static int volume = 100;
    private static boolean loaded = false;
    private static Sound player = null;
    private static String[] soundFiles = null;
    private static Object playerLock = new Object();
    //</editor-fold>

    public static boolean load(String[] paths, byte[] volume)
    {
        // A second load is refused until release is called; the volume array is not used.
        if (loaded)
        {
            return false;
        }

        int count = paths.length;
        soundFiles = paths;

        loaded = true;
        return true;
    }

    public static boolean release()
    {
        int i = 0;

        if (!loaded)
        {
            return true;
        }

        boolean result = true;

        result &= stop();

        soundFiles = null;
        player = null;
        loaded = false;
        return result;
    }

    public static boolean play(int index, int numberOfPlaybacks)
    {
        int i = 0;

        if (!loaded)
        {
            return false;
        }

        if (!enabled)
        {
            return true;
        }

        synchronized (playerLock)
        {
            boolean result = true;

            // stop always leaves player null, so the check below reads the resource again on every
            // play.
            result &= stop();

            if (player == null)
            {
                try
                {
                    player = loadSound(index, soundFiles);
                }
                catch (Throwable e)
                {
                    return false;
                }
            }

            try
            {
                // Plays a single time regardless of numberOfPlaybacks. A null from loadSound makes
                // this call throw, which returns false.
                player.play(1);
            }
            catch (Throwable e)
            {
                return false;
            }

            return result;
        }
    }

    public static boolean stop()
    {
        boolean result = true;

        if (!loaded)
        {
            return true;
        }

        if (player == null)
        {
            return true;
        }

        synchronized (playerLock)
        {
            try
            {
                player.stop();
            }
            catch (Throwable e)
            {
                result = false;
            }
            // Cleared even when stop throws, so a failed stop still drops the player.
            player = null;
        }

        return result;
    }

    public static boolean setEnabled(boolean option)
    {
        enabled = option;

        if (!option)
        {
            return stop();
        }

        return true;
    }

    public static int getVolume()
    {
        return volume;
    }

    private static Sound loadSound(int index, String[] soundPaths)
    {
        byte[] data;
        InputStream is = null;
        try
        {
            is = SoundManager.class.getResourceAsStream(soundPaths[index]);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // Copies in 256-byte chunks until end of stream. A missing resource gives a null
            // stream whose read throws, so the method returns null.
            for (int i = 0, n; (n = is.read(buffer, 0, buffer.length)) != -1;)
            {
                baos.write(buffer, 0, n);
            }

            data = baos.toByteArray();
        }
        catch (Throwable e)
        {
            return null;
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (Throwable e)
            {
            }
        }

        return new Sound(data, 1);
    }
}
//</editor-fold>
