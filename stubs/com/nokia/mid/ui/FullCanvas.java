package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no package registry serves: a MIDP
 * Canvas that covers the whole screen, soft-key rows included.
 */
public abstract class FullCanvas extends Canvas
{
    /**
     * addCommand works here, unlike Nokia's FullCanvas, which throws.
     */
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
