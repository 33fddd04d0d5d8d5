package app.feature.model;

public class IntQuad {

    public int first;
    public int second;
    public int third;
    public int fourth;

    // no-arg constructor
    public IntQuad() { super(); }

    /**
     * Two quads are equal only when all four fields match, and hashCode folds the same four fields
     * with multiplier 31, so equal quads always hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if ((obj == null) || !(obj instanceof IntQuad)) return false;
        IntQuad that = (IntQuad)obj;

        if (this.first != that.first) return false;
        if (this.second != that.second) return false;
        if (this.third != that.third) return false;
        return this.fourth == that.fourth;
    }

    @Override
    public int hashCode() {
        int result = this.first;
        result = 31 * result + this.second;
        result = 31 * result + this.third;
        return 31 * result + this.fourth;
    }
}
