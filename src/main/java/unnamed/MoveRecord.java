package unnamed;

/**
 * Holds a saved round: its type and its first and second pieces.
 */
public final class MoveRecord {
    public byte kind;
    SavedPiece first;
    SavedPiece second;
    
    public MoveRecord(SavedGame view, byte kind, SavedPiece first, SavedPiece second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
