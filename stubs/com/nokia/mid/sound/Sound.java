package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's sound player, which no package registry serves. It stands for
 * the phone's speaker: it keeps the tune it was given and plays nothing.
 */
public class Sound
{
    public final byte[] data;

    public Sound(byte[] data, int type)
    {
        this.data = data;
    }

    /**
     * Plays nothing, unlike Nokia's Sound, which plays the tune.
     */
    public void play(int loop)
    {
    }

    public void stop()
    {
    }
}
