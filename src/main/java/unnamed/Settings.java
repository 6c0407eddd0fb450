/*
 * Keeps the game settings in one shared instance, created from the defaults on first use. Sound,
 * hidden pieces, move timer and guide are single bits of flags that the set methods turn on and
 * off. Language is read from the low three bits. readState expects exactly the two bytes
 * writeState writes, flags first and then volume.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Game settings; flags packs language in bits 0-2, sound bit 3, hidden pieces bit 5, move timer
 * bit 6 and guide bit 7.
 */
public final class Settings implements Persistable {
    private byte flags;
    
    private byte volume;
    private byte startColour;
    private byte difficulty;
      
    private static Settings instance = null;
    
    private Settings() {
        resetDefaults();
    }
    
    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }
    
    public final void resetDefaults() {
        volume=100;
        flags = 0;
        // Defaults set bits 7, 6 and 4: guide and move timer on, sound and hidden pieces off, language 0.
        flags |= 0xD0;
        startColour = 0;
        difficulty=-1;
    }

    public final void writeState(DataOutputStream writer) {
        try {

            // Only flags and volume are persisted; start colour and difficulty return to defaults on each
            // start.
            writer.writeByte(flags);

            writer.writeByte(volume);
            
            return;
        } catch (Exception e) {
            
               // Write failures are swallowed, so the caller gets no sign that nothing, or only
               // the flags byte, was written.
               return; 
            }
    }

    public final void readState(DataInputStream reader) {
        try {
            flags=reader.readByte();
            volume = reader.readByte();

        } catch (Exception e) {

            // If either read fails, every field returns to its default, including a flags byte
            // that was already read.
            resetDefaults();
        }
    }
    
    public final void setSoundEnabled(boolean status) {
        if (status) {
            flags |= ((1 << 3));
        } else {
                flags &= ~((1 << 3));
        }
    }

    public final boolean isSoundEnabled() {
        if ((flags & (1 << 3)) != 0) {
            return true;
        } else {
                return false;
            }
    }

    public final void setStartColour(byte startColour) {
        this.startColour=startColour;
    }

    public final byte getStartColour() {
        return startColour;
    }
    
    public final void setDifficulty(byte difficulty) {
        this.difficulty=difficulty;
    }
    
    public final byte getDifficulty() {
        return difficulty;
    }
    
    public final void setHiddenPiecesEnabled(boolean status) {
        if (status) {
            flags |= ((1 << 5));
        } else {
                flags &= ~((1 << 5));
        }
    }

    public final boolean isHiddenPiecesEnabled() {
        if ((flags & (1 << 5)) != 0) {
            return true;
        } else {
                return false;
            }
    }

    public final void setMoveTimerEnabled(boolean status) {
        if (status) {
            flags |= ((1 << 6));
        } else {
                flags &= ~((1 << 6));
        }
    }

    public final boolean isMoveTimerEnabled() {
        if ((flags & (1 << 6)) != 0) {
            return true;
        } else {
                return false;
            }
    }

    public final byte getLanguage() {
        // Masking with 0x7 gives a language index from 0 to 7.
        return (byte) (flags & 0x7);
    }

    public final void setVolume(byte volume) {
        this.volume=volume;
    }

    public final void setGuideEnabled(boolean enabled) {
        if (enabled) {
            flags |= ((1 << 7));
        } else {
                // 0x7F keeps bits 0-6 and clears bit 7, the same as masking with the complement of
                // 1 << 7.
                flags &= 0x7F;
        }
    }

    public final boolean isGuideEnabled() {
        // flags is a byte, so a set bit 7 makes it negative and sign extension fills the high
        // bits. With the default 0xD0 the byte is -48, and -48 & ~0x7F is -128, not 0.
        if ((flags & ~0x7F) != 0) {
            return true;
        } else {
                return false;
            }
    }
}
