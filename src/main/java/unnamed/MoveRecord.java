package unnamed;

/**
 * Holds one recorded action with the state before and after it.
 */
public final class MoveRecord {
    public byte kind;
    Move2 from;
    Move2 to;
    
    public MoveRecord(SaveManager2 view, byte action, Move2 before, Move2 after) {
        do {kind = action;from = before;to = after;return;	
		}while(false);
       
    }
}
