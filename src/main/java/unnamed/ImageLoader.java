/*
 * Loads images by path under a shared base path and caches each success under the path as given,
 * without the base path. A failure returns null and is not cached, so a later call tries again.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	private static Hashtable cache;
	private static String basePath;

	static {
		ImageLoader.cache = new Hashtable();
		ImageLoader.basePath = "";
	}

	public static void setBasePath(String path) {
		ImageLoader.basePath = path;
		// Adds a missing trailing slash, so "gfx" becomes "gfx/"; an empty path stays empty.
		if (ImageLoader.basePath.length() > 0 && ImageLoader.basePath.charAt(ImageLoader.basePath.length() - 1) != '/') {
			ImageLoader.basePath = ImageLoader.basePath + "/";
		}
	}

	public static Image loadImage(String path) {
		Image ret;
		if ((ret = (Image) ImageLoader.cache.get(path)) != null) {
			return ret;
		}
		
		try {
			 ret = ImageLoader.loadImageBlocking(ImageLoader.basePath + path);
		} catch (Exception e) {
			 ret = null;
		}
		
		if (ret != null) {
			ImageLoader.cache.put(path, ret);
		}
		return ret;
	}
	
	private static Image loadImageBlocking(String path) throws Exception {
		boolean error;
		boolean retried = false;
		Image ret = null;
		do {
			error = false;
			// Any exception, such as a resource that cannot be read, becomes a plain Exception,
			// which loadImage turns into null.
			try {
				while (ret == null) {
					ret = Image.createImage(path);
				}
			} catch (Exception e) {
				throw new Exception();
			} catch (Throwable e) {
				// errors such as running out of memory make it try once more; a second one ends
				// loading as an exception does
				if (retried) {
					throw new Exception();
				}
				error = retried = true;
				ret = null;
			}
		} while (error);
		return ret;
	}
}
