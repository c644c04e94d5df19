// Stand-in for Bukkit's EntityType: each kind of entity, its name and the class that stands for it.
package org.bukkit.entity;

/**
 * Unlike Bukkit, many kinds share LivingEntity or Entity as their class. fromClass takes the first
 * match, so LivingEntity gives CREEPER and Entity gives EXPERIENCE_ORB.
 */
public enum EntityType {
    DROPPED_ITEM("Item", Item.class), EXPERIENCE_ORB("XPOrb", Entity.class), ARROW("Arrow", Arrow.class),
    SNOWBALL("Snowball", Snowball.class), FIREBALL("Fireball", Fireball.class),
    SMALL_FIREBALL("SmallFireball", Fireball.class), SPLASH_POTION("ThrownPotion", ThrownPotion.class),
    WITHER_SKULL("WitherSkull", WitherSkull.class), FALLING_BLOCK("FallingSand", FallingBlock.class),
    PRIMED_TNT("PrimedTnt", Entity.class), LIGHTNING(null, Entity.class), CREEPER("Creeper", LivingEntity.class),
    SKELETON("Skeleton", LivingEntity.class), SPIDER("Spider", LivingEntity.class), GIANT("Giant", LivingEntity.class),
    ZOMBIE("Zombie", Zombie.class), SLIME("Slime", LivingEntity.class), GHAST("Ghast", LivingEntity.class),
    PIG_ZOMBIE("PigZombie", LivingEntity.class), ENDERMAN("Enderman", Enderman.class),
    CAVE_SPIDER("CaveSpider", LivingEntity.class), SILVERFISH("Silverfish", LivingEntity.class),
    BLAZE("Blaze", LivingEntity.class), MAGMA_CUBE("LavaSlime", LivingEntity.class),
    ENDER_DRAGON("EnderDragon", LivingEntity.class), WITHER("WitherBoss", LivingEntity.class),
    BAT("Bat", LivingEntity.class), WITCH("Witch", LivingEntity.class), ENDERMITE("Endermite", LivingEntity.class),
    GUARDIAN("Guardian", LivingEntity.class), PIG("Pig", LivingEntity.class), SHEEP("Sheep", LivingEntity.class),
    COW("Cow", LivingEntity.class), CHICKEN("Chicken", LivingEntity.class), SQUID("Squid", LivingEntity.class),
    WOLF("Wolf", LivingEntity.class), MUSHROOM_COW("MushroomCow", LivingEntity.class),
    SNOWMAN("SnowMan", LivingEntity.class), OCELOT("Ozelot", LivingEntity.class),
    IRON_GOLEM("VillagerGolem", LivingEntity.class), HORSE("EntityHorse", LivingEntity.class),
    RABBIT("Rabbit", LivingEntity.class), VILLAGER("Villager", Villager.class), PLAYER(null, Player.class),
    UNKNOWN(null, Entity.class);

    private final String name;
    private final Class<? extends Entity> entityClass;

    EntityType(String name, Class<? extends Entity> entityClass) {
        this.name = name;
        this.entityClass = entityClass;
    }

    public String getName() {
        return name;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    /** The first type a class stands for. */
    public static EntityType fromClass(Class<?> kind) {
        for (EntityType type : values()) {
            if (type.entityClass == kind) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
