package android.app.wallpaper;

/**
 * Stand-in for a class of a later Android than the one the tests run on. Robolectric's own
 * wallpaper shadow names it, so it has to exist; nothing here uses it.
 */
public final class WallpaperDescription {
}
