/*
 * Holds a name and three public boolean flags, which the constructor sets in the order touch,
 * aura, drop and which any code can change later.
 */
package io.hotmail.com.jacob_vejvoda.golden_touch;

class User {
    
    public String name;
    public boolean goldTouch;
    public boolean goldAura;
    public boolean goldDrop;

    User(String n, boolean gt, boolean ga, boolean gd) {
        name = n;
        goldTouch = gt;
        goldAura = ga;
        goldDrop = gd;
    }

    @Override
    public String toString() {
        // Only name and goldTouch go into this text; goldAura and goldDrop are not included.
        return "Name: " + name + " GoldTouch: " + goldTouch;
    }
}
