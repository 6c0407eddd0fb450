package unnamed;

/**
 * One key event: its kind (0 pressed, 1 released, 2 repeated) and the mapped key code; the parent
 * argument is not kept.
 */
final class KeyEvent
{
    //<editor-fold defaultstate="collapsed" desc="variables">
    public int keyCode;
    public byte kind;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructors">
    public KeyEvent(GameCanvas parent, byte kind, int keyCode)
    {
        this.keyCode = keyCode;
        this.kind = kind;
    }
    //</editor-fold>
}
