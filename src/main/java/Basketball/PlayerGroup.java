package Basketball;

// The frames of one player's animation: GameCanvas fills frames[] and frameCount.
final class PlayerGroup {
    int[] frames;
    int frameCount;

    /**
     * The array holds size frames; frameCount says how many are in use.
     */
    PlayerGroup(int size) {
        frames = new int[size];
    }
}
