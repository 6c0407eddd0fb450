package unnamed;

/**
 * Plain holder of a kind and an index; the parent argument is not kept.
 */
final class KeyEvent
{
    //<editor-fold defaultstate="collapsed" desc="variables">
    public int index;
    public byte kind;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructors">
    public KeyEvent(GameCanvas parent, byte kind, int index)
    {
        // Both values are stored as given, with no range check.
        this.index = index;
        this.kind = kind;
    }
    //</editor-fold>
}
