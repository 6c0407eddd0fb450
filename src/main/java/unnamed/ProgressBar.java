/*
 * Paints a loading bar in the top-left barWidth by barHeight area: a background fill, a 6-pixel
 * strip on the bottom edge, and a 5-pixel bar over that strip which grows with current out of
 * total.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
   public GameCanvas owner;
   public static int barWidth;
   public static int barHeight;

   public static void drawProgress(Graphics graphics, int current, int total) {
      // total must be non-zero, or this integer division throws ArithmeticException.
      int percent = Math.max(current * 100 / total, 0);
      Math.min(percent, 100);
      graphics.setClip(0, 0, barWidth, barHeight);
      graphics.setColor(9420289);
      graphics.fillRect(0, 0, barWidth, barHeight);
      graphics.setColor(3952640);
      graphics.fillRect(0, barHeight - 6, barWidth, 6);
      graphics.setColor(16777215);
      graphics.fillRect(0, barHeight - 5, barWidth / total * current, 5);
      graphics.setClip(0, 0, barWidth, barHeight);
   }
}
