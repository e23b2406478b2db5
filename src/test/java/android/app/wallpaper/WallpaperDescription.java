/*
 * Host shim, not app code: Robolectric 4.18.1's wallpaper shadow names this API 36 class, which
 * SDK 35 lacks; without it WallpaperManager.getInstance throws NoClassDefFoundError.
 */
package android.app.wallpaper;

/**
 * Only the class's presence on the test classpath matters, so it has no members.
 */
public class WallpaperDescription {
}
