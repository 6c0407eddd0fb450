/*
 * Shows a fixed run of images, about two seconds each, then adds a progress overlay and switches
 * to screen 2. load resets the run and loads the first image. Each update preloads the next image,
 * counts down elapsed time and swaps images when the timer reaches zero. An image that fails to
 * load is replaced by a blank one, and a blank last image is drawn as title text instead. Image
 * state is static, so all instances share it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {

	private static Image blankImage = Image.createImage(10,10);
	private static final String[] imageNames = new String[] {
		"icq.png", "redboss.png", "splash.png",
	};
	
	private long timer;
	private int index;
	private static Image currentImage;
	private static Image nextImage;
	private static boolean loadingNext;
	private static String[] names;

	private long lastTime;
	private static BitmapFont textRenderer;
	
	public SplashScreen() {
		names = imageNames;
	}

	public final void load(int step) {
		switch(step) {
			case 1:
				// Step 1 resets the sequence to the first image with a fresh two-second timer.
				timer = 2000L;
				index = 0;
				lastTime = -1;
				loadingNext = false;
				break;
			case 2:
				nextImage = null;
				textRenderer = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
				if ((currentImage = ImageLoader.loadImage(names[index])) == null) {
					currentImage = blankImage;
				}
				break;
		}
	}
	public final int getLoadSteps() {
		return 2;
	}

	
	public final void unload() {
			textRenderer = null;
		
	}
	
	public final void update() {
		if (nextImage == null && !loadingNext) {
			try {
				loadingNext = true;
				try {
					// On the last image, index + 1 is past the array. The throw is caught and the
					// blank image becomes the next one, so the countdown still ends the run.
					nextImage = ImageLoader.loadImage(names[index + 1]);
				} catch (Throwable e) {
					// a missing image falls back to the blank one
				} finally {
					nextImage = (nextImage != null) ? nextImage : blankImage;
					loadingNext = false;
				}
			} catch (Throwable e) {
				nextImage = (nextImage != null) ? nextImage : blankImage;
				loadingNext = false;
			}
		}
		
		if (lastTime == -1) {
			lastTime = System.currentTimeMillis();
		}


		// Elapsed time is clamped to 0-1000 ms, so a clock going back or a long stall cannot skip
		// images; a 2500 ms stall counts as 1000.
		long delta = Math.max(0, Math.min(System.currentTimeMillis() - lastTime, 1000));
		timer = Math.max(timer - delta, 0);
		
		
		if (timer == 0 && !loadingNext && nextImage != null) {
			currentImage = nextImage;
			nextImage = null;
			timer = 2000L;
			// After the last swap, index equals the image count, so paint draws only the
			// background until screen 2 is active.
			if (++index >= names.length) {
				AppController.addOverlay(new ProgressBar());
				AppController.activateScreen(2);
				return;
			}
		}
		

		lastTime = System.currentTimeMillis();
	}
	
	public final void pause(long delta) {
		
	
			timer = 2000L;
		
	}
	
	public final void resume() {
		timer = 2000L;
	}
	
	public final void drawSoftKeys(Graphics g, String left, String right) {

	}

	public final void paint(Graphics g) {
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(index == names.length - 1 && currentImage == blankImage ? 0x8FBE01 : 0xFFFFFF);
				g.fillRect(0, 0, getWidth(), getHeight());
				
				if (index < names.length) {
					if (index == names.length - 1 && currentImage == blankImage) {
						
						String ROCK_PAPER_SCISSORS = "ROCK PAPER SCISSORS";
						
						textRenderer.drawWrapped(g, ROCK_PAPER_SCISSORS, 
										getWidth(), getWidth() >> 1, 
										(getHeight() >> 1) - textRenderer.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
						
					} else {

						g.drawImage(currentImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
				

	}
	public final void keyPressed(int keyCode) {
		// A press only shortens the wait: 1800 ms left becomes 1000, while 600 ms is left as is.
		if (timer <= 1000L) {
		return;	
		}
		
				timer = 1000L;
	
		
	}
}
