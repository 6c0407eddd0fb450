/*
 * Pairs an animation with a board position and an optional direction; hasDirection stays false
 * until setDirection stores one.
 */
package unnamed;

public final class Selector {
  
    public Animation owner;

    public Position position;
    public byte direction;
    public boolean hasDirection;

    public Selector(Animation owner) {
                this.owner = owner;
                position = new Position();
                hasDirection = false;
    }
    
    public final void setDirection(byte dir) {
            direction=dir;
            hasDirection=true;
    }
}
