package unnamed;

/**
 * One tile of a Layout; Layout only holds tiles and reads nothing from them.
 */
final class Tile
{
}
