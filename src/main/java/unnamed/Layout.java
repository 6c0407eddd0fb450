/*
 * Plain holder for a grid's width, height, depth, origin, seed and tile array; the array is kept
 * by reference and read directly within the package.
 */
package unnamed;

final class Layout {
	int width;
	int height;
	int depth;
	int originX;
	int originY;
	int seed;
	Tile[] tiles;
	
	public Layout(int width, int height, int depth, int originX, int originY, int seed, Tile[] grid) {
					this.width = width;
					this.height = height;
					this.depth = depth;
					this.originX = originX;
					this.originY = originY;
					this.seed = seed;
					this.tiles = grid;
	}
}
