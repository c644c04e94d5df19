// Stand-in for Bukkit's Vector: three doubles with the usual arithmetic.
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector() {
        this(0, 0, 0);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector(int x, int y, int z) {
        this((double) x, (double) y, (double) z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector setX(double x) {
        this.x = x;
        return this;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector setZ(double z) {
        this.z = z;
        return this;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector multiply(int m) {
        return multiply((double) m);
    }

    public Vector multiply(Vector v) {
        x *= v.x;
        y *= v.y;
        z *= v.z;
        return this;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public Vector normalize() {
        double length = length();
        return multiply(1 / length);
    }

    public double dot(Vector v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public float angle(Vector v) {
        return (float) Math.acos(Math.max(-1, Math.min(1, dot(v) / (length() * v.length()))));
    }

    @Override
    public Vector clone() {
        // Always returns a plain Vector, even for a subclass; Bukkit clones through Object.clone,
        // which keeps the runtime class.
        return new Vector(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        // Compares coordinates exactly; Bukkit treats coordinates within a small epsilon as equal.
        return o instanceof Vector && ((Vector) o).x == x && ((Vector) o).y == y && ((Vector) o).z == z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
