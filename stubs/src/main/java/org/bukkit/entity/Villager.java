// Stand-in for Bukkit's Villager: a profession (random at spawn, as in the game) and an age (below 0 a baby that grows up).
package org.bukkit.entity;

import java.util.Random;

import org.bukkit.Location;

public class Villager extends LivingEntity {
    public enum Profession {
        FARMER, LIBRARIAN, PRIEST, BLACKSMITH, BUTCHER
    }

    private Profession profession = Profession.values()[new Random().nextInt(Profession.values().length)];
    private int age;

    public Villager(Location location) {
        super(location);
    }

    public Profession getProfession() {
        return profession;
    }

    public void setProfession(Profession profession) {
        this.profession = profession;
    }

    public void setBaby() {
        if (isAdult()) {
            age = -24000;
        }
    }

    public void setAdult() {
        if (!isAdult()) {
            age = 0;
        }
    }

    public boolean isAdult() {
        return age >= 0;
    }

    /** As in CraftBukkit: only an adult out of its breeding cooldown (age 0). */
    public boolean canBreed() {
        return age == 0;
    }

    @Override
    public double getEyeHeight() {
        return isAdult() ? 1.62 : 0.81;
    }

    /** A baby grows up, and an adult's breeding cooldown runs out, one tick at a time. */
    @Override
    public void tick() {
        super.tick();
        if (age < 0) {
            age++;
        } else if (age > 0) {
            age--;
        }
    }
}
