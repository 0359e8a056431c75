package printers;

/**
 * What a printer stand-in printed: one image, a dot black or white.
 */
public final class Raster {

    private final int width;
    private final int height;
    private final boolean[] dots;

    Raster(int width, int height) {
        this.width = width;
        this.height = height;
        this.dots = new boolean[width * height];
    }

    void ink(int x, int y) {
        dots[y * width + x] = true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** How many dots are black. */
    public int inked() {
        int count = 0;
        for (boolean dot : dots) {
            if (dot) {
                count++;
            }
        }
        return count;
    }
}
