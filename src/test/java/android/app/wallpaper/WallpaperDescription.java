package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the SDK 35 android-all
 * jar lacks, so WallpaperManager could not load at all; the shadow only needs the name to exist.
 */
public final class WallpaperDescription {
}
