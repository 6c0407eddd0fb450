package unnamed;

//<editor-fold defaultstate="collapsed" desc="implementation">
public final class LanguageEntry
{
    //<editor-fold defaultstate="collapsed" desc="variables">
    String name;
    String resourcePath;
    public String[] lines;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructors">
    public LanguageEntry(String name, String resourcePath)
    {
        this.name = name;
        this.resourcePath = resourcePath;
        lines = null;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="methods">
    public final String getLine(int idx)
    {
        // Index 0 is never returned, so valid text indexes start at 1; out-of-range indexes, or no
        // lines loaded, give null.
        if (lines != null && idx > 0 && idx < lines.length)
        {
            return lines[idx];
        }
        return null;
    }
    //</editor-fold>
}
//</editor-fold>
