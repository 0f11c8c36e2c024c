// Host shim, not project code: Robolectric 4.18.1's WallpaperManager shadow refers to this class,
// which the SDK 35 android-all jar lacks. An empty class lets WallpaperManager run in tests.
package android.app.wallpaper;

public final class WallpaperDescription {
}
