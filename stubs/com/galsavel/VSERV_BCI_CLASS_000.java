package com.galsavel;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK, which no package registry serves. It shows no ad: at the start it
 * hands control straight back to the MIDlet's own start code, and at the end it ends the MIDlet.
 */
public class VSERV_BCI_CLASS_000
{
    private MIDlet midlet;

    public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    public void showAtStart()
    {
        AppMIDlet app = (AppMIDlet) midlet;
        app.VSERV_BCI_orgApp_Start_000();
        app.VSERV_BCI_orgApp_Start_001();
    }

    public void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}
