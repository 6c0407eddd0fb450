/*
 * Loads a language index and serves one language's text lines at a time. load reads the header,
 * one "name file" line per language up to a blank line, into LanguageEntry objects. It then reads
 * the quoted cells of the remaining rows into one Vector per language. select reads the chosen
 * language's file plus a companion file, splits the text into lines and stores them on that entry,
 * freeing the previous entry's lines. load must run before getInstance returns a table.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

//<editor-fold defaultstate="collapsed" desc="implementation">
public final class StringTable
{

    //<editor-fold defaultstate="collapsed" desc="variables">
    private Vector entries = new Vector();
    private int selectedIndex = -1;

    private Vector[] cells = null;
    //</editor-fold>

    private StringTable()
    {
    }

    public static void load(String path)
    {
        // A new table replaces any earlier one, even when loading fails below.
        instance = new StringTable();
        InputStream is = instance.getClass().getResourceAsStream(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try
        {
            // A missing resource gives a null stream whose read throws, so load returns with no
            // languages.
            for (int i = 0, n; (n = is.read(buffer, 0, buffer.length)) != -1;)
            {
                baos.write(buffer, 0, n);
            }
        }
        catch (Exception e)
        {
            return;
        }
        byte[] data = baos.toByteArray();
        try
        {
            is.close();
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

        String raw;
        try
        {
            raw = new String(data, "UTF-8");
        }
        catch (Exception e)
        {
            return;
        }

        // header: one "name file" line per language, ended by an empty line
        int idx = 0;
        while ((idx = raw.indexOf("\n")) != -1)
        {
            // Drops the newline and the character before it, so header lines are expected to end
            // with CR LF. Example: "en en.lng\r\n" gives "en en.lng".
            String line = raw.substring(0, (idx - 1));
            raw = raw.substring(idx + 1);
            if (line.trim().length() == 0)
            {
                break;
            }

            int spaceIdx = line.indexOf(" ");
            if (spaceIdx == -1)
            {
                // A header line without a space stops loading; entries read so far stay and cells
                // stays null.
                return;
            }

            String language = line.substring(0, spaceIdx);
            String languageFile = line.substring(spaceIdx + 1);

            instance.entries.addElement(new LanguageEntry(language, languageFile));
        }

        // rows of quoted texts, one column per language
        if (raw.trim().length() == 0)
        {
            // With no body, cells stays null.
            return;
        }

        instance.cells = new Vector[instance.entries.size()];
        for (int i = 0; i < instance.entries.size(); i++)
        {
            instance.cells[i] = new Vector();
        }

        int i = 0;
        while ((i = raw.indexOf("\n")) != -1)
        {
            String line = raw.substring(0, (i - 1));
            raw = raw.substring(i + 1);
            line = line.trim();
            if (line.length() == 0)
            {
                continue;
            }

            // The i-th quoted text on a row goes to language i, so a row with fewer quotes leaves
            // later columns shorter. Example: "Yes" "Si" adds Yes to cells[0] and Si to cells[1].
            for (i = 0; i < instance.entries.size(); i++)
            {
                int start = line.indexOf("\"");
                if (start == -1)
                {
                    break;
                }

                int end = line.indexOf("\"", start + 1);
                if (end == -1)
                {
                    break;
                }

                String cellText = line.substring(start + 1, end);
                line = line.substring(end + 1);

                instance.cells[i].addElement(cellText);
            }
        }
    }

    public static StringTable getInstance()
    {
        return instance;
    }

    public final String[] getNames()
    {
        String[] names = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++)
        {
            LanguageEntry entry = (LanguageEntry) entries.elementAt(i);
            names[i] = new String(entry.name);
        }
        return names;
    }

    public final void select(int index)
    {
        if (index < 0 || index >= entries.size())
        {
            return;
        }

        // Selecting the current language again does nothing except keep the index.
        if (selectedIndex != index)
        {
            if (selectedIndex != -1)
            {
                LanguageEntry e = (LanguageEntry) entries.elementAt(selectedIndex);
                // Only one language keeps its lines in memory at a time.
                e.lines = null;
            }

            LanguageEntry e = (LanguageEntry) entries.elementAt(index);
            // The path is resolved as a resource of the LanguageEntry class.
            InputStream is = e.getClass().getResourceAsStream(e.resourcePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try
            {
                for (int i = 0, n; (n = is.read(buffer, 0, buffer.length)) != -1;)
                {
                    baos.write(buffer, 0, n);
                }
            }
            catch (Exception ignore)
            {
                // On a read error the index still moves to this language while its lines stay
                // null.
                selectedIndex = index;
                return;
            }
            try
            {
                is.close();
            }
            catch (Exception ignore)
            {
            }

            is = e.getClass().getResourceAsStream(
                    e.resourcePath.substring(0, e.resourcePath.length() - 3) + "gmg");
            // The companion path replaces the last three characters of resourcePath with gmg. When
            // that file exists, its text is appended after a CR LF, so it continues as further
            // lines.
            if (is != null)
            {
                baos.write(13);
                baos.write(10);
                try
                {
                    for (int i = 0, n; (n = is.read(buffer, 0, buffer.length)) != -1;)
                    {
                        baos.write(buffer, 0, n);
                    }
                }
                catch (Exception ignore)
                {
                }
                try
                {
                    is.close();
                }
                catch (Exception ignore)
                {
                }
            }

            byte[] data = baos.toByteArray();
            try
            {
                baos.close();
            }
            catch (Exception ignore)
            {
            }

            String raw = null;
            try
            {
                raw = new String(data, "UTF-8");
            }
            catch (Exception ignore)
            {
                selectedIndex = index;
                return;
            }

            Vector v = new Vector();
            int start = 0, end = 0;
            while ((end = raw.indexOf((char) 10, start)) != -1)
            {
                // Splits on LF, turns each '|' into a newline and trims the line, which also drops
                // a trailing CR. Example: "a|b\r\nc" gives "a\nb" and "c".
                v.addElement(raw.substring(start, end++).replace((char) 124, (char) 10).trim());
                start = end;
            }

            // add the rest
            v.addElement(raw.substring(start).replace((char) 124, (char) 10).trim());
            // The text after the last LF becomes the final line, so a file ending in LF gives an
            // empty last line.
            e.lines = new String[v.size()];
            for (int i = 0; i < v.size(); i++)
            {
                e.lines[i] = (String) v.elementAt(i);
            }
        }

        // Set on every path that passes the range check.
        selectedIndex = index;
    }

    public final LanguageEntry getSelected()
    {
        // Returns null before any successful select.
        if (selectedIndex >= 0 && selectedIndex < entries.size())
        {
            return (LanguageEntry) entries.elementAt(selectedIndex);
        }
        return null;
    }
    //<editor-fold defaultstate="collapsed" desc="variables">
    private static StringTable instance = null;
    //</editor-fold>
}
//</editor-fold>
