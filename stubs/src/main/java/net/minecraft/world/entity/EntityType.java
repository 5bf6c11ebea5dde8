// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (not the real class): a factory with an
// id, a description and a height.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final String description;
    private final float height;

    public EntityType(EntityFactory<T> factory, String description, float height) {
        this.factory = factory;
        this.description = description;
        this.height = height;
    }

    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public String description() {
        return description;
    }

    public float height() {
        return height;
    }

    @Override
    public String toString() {
        Object id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id == null ? description : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float height = 1.0F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The mob category is ignored, unlike Minecraft's builder, which keeps it for spawning
         * rules.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        /**
         * Width is dropped; only height is kept.
         */
        public Builder<T> m_20699_(float width, float height) {
            this.height = height;
            return this;
        }

        /**
         * The id becomes the description used for display names.
         */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, id, height);
        }
    }
}
