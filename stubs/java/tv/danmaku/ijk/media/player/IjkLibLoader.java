// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which no registry serves: a custom loader
// of the player's native libraries (the app passes null: the default).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
