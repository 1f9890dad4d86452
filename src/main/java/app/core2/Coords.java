/*
 * Immutable pair of maximum x and y coordinates with value equality. Two instances are equal
 * exactly when both maxima match, and hashCode combines them as 31 * maxX + maxY, so Coords(2, 3)
 * hashes to 65.
 */
package app.core2;

/**
 * Maximum x and y coordinates.
 */
public final class Coords {
    private final int maxX;
    private final int maxY;

    public Coords(final int maxX, final int maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public final int getMaxX() {
        return this.maxX;
    }

    public final int getMaxY() {
        return this.maxY;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        // The class is final, so instanceof here accepts only Coords itself.
        if (!(other instanceof Coords)) return false;
        Coords that = (Coords) other;

        if (maxX != that.maxX) return false;
        if (maxY != that.maxY) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = maxX;
        result = 31 * result + maxY;
        return result;
    }

    @Override
    public String toString() {
        return "Coords(maxX=" + maxX + ", maxY=" + maxY + ")";
    }
}
