/*
 * Full-screen canvas that runs the game loop: each run pass re-queues itself with callSerially
 * until stop. While animating, a pass advances the current screen's loading by one step and paint
 * draws a progress bar. Otherwise a pass updates the screen, delivers queued key presses, repaints
 * and throttles to about 25 ms per pass. Key callbacks queue KeyEvents and keep a bitmask of held
 * keys, and paint, run and the key callbacks synchronize on the canvas; hideNotify and showNotify
 * pause and resume the screen.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable, CommandListener
{
    ScreenManager			controller;
    private Screen			screen;
    private String			leftKey;
    private String			rightKey;
    private boolean			animating;
    private int				frame;
    private ProgressBar		renderer;

    private boolean			finished;
    private Image			image;
    private Graphics		graphics;
    private boolean			stopped;
    private boolean			paused;
    /**
     * Bitmask of held keys built from mapKeyCode: set on press, cleared on release, zeroed when an
     * animation starts or play resumes.
     */
    private int				pendingKeys;
    /**
     * Filled by the key callbacks and drained by run.
     */
    private Vector			events;
    private long			lastFrameTime;

    public GameCanvas()
    {
        controller = new ScreenManager(this);
        screen = null;
        leftKey = null;
        rightKey = null;
        renderer = null;
        animating = false;
        frame = 0;
        finished = false;
        image = null;
        graphics = null;
        stopped = false;
        paused = false;
        pendingKeys = 0;
        events = new Vector();
        image = null;
    }

    public final void setRenderer(ProgressBar a_renderer)
    {
        renderer = a_renderer;
        // The back-link lets paint size the progress bar to this canvas.
        renderer.owner = this;
    }

    protected final synchronized void paint(Graphics g)
    {
        if (stopped) {
            return;
        }
        // Translation and clip are reset so drawing starts at the canvas origin over the whole
        // screen.
        g.translate( -g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, getWidth(), getHeight());
        if (animating) {
            if (renderer != null) {
                ProgressBar.barWidth = renderer.owner.getWidth();
                ProgressBar.barHeight = renderer.owner.getHeight();
                ProgressBar.drawProgress(g, frame, screen.getLoadSteps());
            }
        } else if (screen != null) {
            screen.paint(g);
            screen.drawSoftKeys(g, leftKey, rightKey);
        }
    }

    /**
     * One loop pass; after stop it does nothing and stops re-queueing itself.
     */
    public final synchronized void run()
    {
        if (!stopped) {
            try {
                if (!paused) {
                    if (animating) {
                        screen = controller.getCurrent();
                        // frame is pre-incremented, so a screen with 5 load steps gets load(1)
                        // through load(5), and the fifth pass ends the animation.
                        screen.load(++frame);
                        // The animation ends once the frame count reaches the screen's step count;
                        // queued input is dropped at that point.
                        if (frame >= screen.getLoadSteps()) {
                            finished = true;
                            animating = false;
                            frame = 0;
                            events.removeAllElements();
                        }
                        if (renderer != null && animating) {
                            // input is discarded while animating
                            for (int i = 0; i < events.size(); i++) {
                                events.elementAt(i);
                            }
                            events.removeAllElements();
                        }
                    } else {
                        // Only pressed events reach the screen; released and repeated events are
                        // dropped.
                        screen.update();
                        // If update() left animation on, queued events are not delivered here and
                        // are discarded by the animation passes that follow.
                        if (!animating) {
                            for (int i = 0; i < events.size(); i++) {
                                KeyEvent event = (KeyEvent)events.elementAt(i);
                                switch (event.kind) {
                                    case 0: // key pressed
                                        screen.keyPressed(event.index);
                                        break;

                                    default:
                                        break;
                                }
                            }
                            events.removeAllElements();
                        }
                    }
                    repaint();
                }
            } catch (Exception ex) {}
            try {
                // Only non-animating passes are throttled: if under 25 ms passed since the last
                // one, a full 25 ms sleep follows, so 10 ms elapsed still sleeps 25; lastFrameTime
                // keeps the time read before sleeping.
                if (!animating) {
                    long thisTime = System.currentTimeMillis();
                    long timeDiff = thisTime - lastFrameTime;
                    if (timeDiff < 25) {
                        Thread.sleep(25);
                    }
                    lastFrameTime = thisTime;
                }
            } catch (Exception ex) {}
        }
        if (!stopped) {
            Display.getDisplay(AppController.midlet).callSerially(this);
        }
    }

    public final void stop()
    {
        // The flag makes paint return early and ends the run loop at its next pass.
        stopped = true;
    }

    public final void startAnimation()
    {
        animating = true;
        // finished turns true only when run completes the last load step.
        finished = false;
        pendingKeys = 0;
    }

    public final void hideNotify()
    {
        if (!stopped) {
            pauseAt(System.currentTimeMillis());
        }
    }

    public final void showNotify()
    {
        // Key releases are dropped while paused, so the held-key mask is cleared rather than
        // trusted on resume.
        if (!stopped && paused && !animating) {
            screen.resume();
            paused = false;
            pendingKeys = 0;
        }
    }

    protected final void pauseAt(long aTime)
    {
        // Does nothing during an animation or when already paused, so the screen gets one pause
        // call per pause.
        if (!paused && !animating) {
            screen.pause(aTime);
            paused = true;
        }
    }

    // event kinds: 0 pressed, 1 released, 2 repeated
    protected final synchronized void keyPressed(int keyCode)
    {
        // Input while paused is ignored entirely.
        if (paused) {
            return;
        }
        keyCode = mapKeyCode(keyCode);
        // Unmapped keys give 0, so the mask is unchanged but an event is still queued.
        pendingKeys |= keyCode;
        events.addElement(new KeyEvent(this, (byte) 0, keyCode));
    }

    protected final synchronized void keyReleased(int keyCode)
    {
        if (paused) {
            return;
        }
        keyCode = mapKeyCode(keyCode);
        pendingKeys &= ~ (keyCode);
        events.addElement(new KeyEvent(this, (byte) 1, keyCode));
    }

    protected final synchronized void keyRepeated(int keyCode)
    {
        if (paused) {
            return;
        }
        keyCode = mapKeyCode(keyCode);
        events.addElement(new KeyEvent(this, (byte) 2, keyCode));
    }

    protected final void pointerPressed(int x, int y)
    {
    }

    protected final void pointerReleased(int x, int y)
    {
    }

    protected final void pointerDragged(int x, int y)
    {
    }

    public final void setSoftKeys(String aLeft, String aRight)
    {
        // Null labels become empty strings before they reach drawSoftKeys.
        if (aLeft == null) {
            aLeft = "";
        }
        if (aRight == null) {
            aRight = "";
        }
        leftKey = aLeft;
        rightKey = aRight;
    }

    public final void commandAction(Command c, Displayable d)
    {
    }

    // Maps a device key code to a single bit of the key mask
    private static int mapKeyCode(int aKey)
    {
        // Each listed code maps to a distinct power of two, so several held keys can coexist in
        // pendingKeys.
        switch (aKey) {
            case -99996:
                return 128;
            case -99995:
                return 256;
            case -99994:
                return 512;
            case -11:
                return 32;
            case -8:
                return 64;
            case -7:
                return 2048;
            case -6:
                return 1024;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case 35:
                return 4194304;
            case 42:
                return 8388608;
            case 48:
                return 4096;
            case 49:
                return 8192;
            case 50:
                return 16384;
            case 51:
                return 32768;
            case 52:
                return 65536;
            case 53:
                return 131072;
            case 54:
                return 262144;
            case 55:
                return 524288;
            case 56:
                return 1048576;
            case 57:
                return 2097152;
            default:
                return 0;
        }
    }

    public final boolean isFinished()
    {
        // Stays true from the end of an animation until the next startAnimation.
        return finished;
    }
}
