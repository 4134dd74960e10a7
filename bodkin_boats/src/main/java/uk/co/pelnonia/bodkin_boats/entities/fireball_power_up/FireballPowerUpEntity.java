/*
 * Homing projectile entity that picks or keeps a target each tick, steers toward it and resolves a
 * hit once it comes within reach. The client side only draws two particle trails around a smoothed
 * position held in renderPos. Target search, hit handling and expiry run on the server, and the
 * NBT read/write pair saves and restores the shared target and owner fields. On a hit, a target
 * holding BodkinBoats.SHIELD_EFFECT loses that effect; otherwise a player target gets a
 * SpinOutPayload and the listed mob and WallEntity types are killed. Either way the fireball is
 * then discarded.
 */
package uk.co.pelnonia.bodkin_boats.entities.fireball_power_up;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1481;
import net.minecraft.class_1545;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4051;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;

public class FireballPowerUpEntity extends class_1297 {
    /**
     * Current homing target. It is cleared when it gains the ghost effect, dies or strays over 128
     * blocks, and a fresh pick is dropped if it lands more than 5 blocks away.
     */
    public class_1297 target = null;
    /**
     * Player whose fireball this is. The player search excludes this player, and the shield
     * messages name them.
     */
    public class_1657 owner = null;

    /**
     * Client-only smoothed position that the particles are drawn around. It stays null until the
     * first client tick copies the real position into it.
     */
    public class_243 renderPos = null;

    public FireballPowerUpEntity(class_1299<? extends class_1297> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Both UUIDs are resolved through the world's player lookup, so a saved target that is not
        // a player is not restored.
        if (nbt.method_10545("target")) {
            target = this.method_37908().method_18470(nbt.method_25926("target"));
        }
        if (nbt.method_10545("owner")) {
            owner = this.method_37908().method_18470(nbt.method_25926("owner"));
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        // When a field is null its key is removed, so no stale UUID from earlier data is left
        // behind.
        if (target != null) {
            nbt.method_25927("target", target.method_5667());
        } else {
            nbt.method_10551("target");
        }
        if (owner != null) {
            nbt.method_25927("owner", owner.method_5667());
        } else {
            nbt.method_10551("owner");
        }
    }

    @Override
    public boolean method_5675() {
        return false;
    }

    @Override
    public void method_5773() {
        // Gravity is switched off every tick, before the base tick runs.
        this.method_5875(true);
        super.method_5773();

        boolean server = !this.method_37908().field_9236;

        if(!server) {
            // Particle origin trails slightly behind the entity's real position
            if(renderPos == null) {
                // The first client tick copies the real position, since there is no earlier value
                // to blend with.
                renderPos = this.method_19538();
            }
            else {
                // Each coordinate becomes 99% real position plus 1% of the previous renderPos. For
                // example, a real x of 10 and an old x of 0 give 9.9, so the lag is slight.
                double smoothing = 0.01;
                renderPos = new class_243(
                        class_3532.method_16436(smoothing, this.method_23317(), renderPos.field_1352),
                        class_3532.method_16436(smoothing, this.method_23318(), renderPos.field_1351),
                        class_3532.method_16436(smoothing, this.method_23321(), renderPos.field_1350)
                );
            }

            // Each particle spawns at a random offset in [-0.5, 0.5) on every axis around
            // renderPos and takes on the entity's velocity.
            this.method_37908().method_8406(
                    class_2398.field_22247,
                    renderPos.field_1352 + this.method_37908().field_9229.method_43058() - 0.5d,
                    renderPos.field_1351 + this.method_37908().field_9229.method_43058() - 0.5d,
                    renderPos.field_1350 + this.method_37908().field_9229.method_43058() - 0.5d,
                    this.method_18798().method_10216(), this.method_18798().method_10214(), this.method_18798().method_10215()
            );

            this.method_37908().method_8406(
                    class_2398.field_11239,
                    renderPos.field_1352 + this.method_37908().field_9229.method_43058() - 0.5d,
                    renderPos.field_1351 + this.method_37908().field_9229.method_43058() - 0.5d,
                    renderPos.field_1350 + this.method_37908().field_9229.method_43058() - 0.5d,
                    this.method_18798().method_10216(), this.method_18798().method_10214(), this.method_18798().method_10215()
            );
        }

        // A ghosted target is dropped at once, on both sides, so no steering toward it happens
        // this tick.
        if(target != null && target instanceof class_1309 livingEntity && livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)) {
            target = null;
        }

        // Steering and the search never happen in the same tick. The search runs only on the
        // server and only once age exceeds 2, and a target it finds is first steered toward on the
        // next tick.
        if(target != null) {
            // The steering vector has length 0.55 and points from the fireball to one block above
            // the target's position.
            this.method_60491(target.method_19538().method_1031(0, 1, 0).method_1020(method_19538()).method_1029().method_1021(0.55f));
        }
        else if(server && field_6012 > 2) {
            // Look for the nearest player in a boat, then fall back to other targets
            target = this.method_37908().method_18461(
                    class_4051.method_36625().method_18418(2000d).method_18420((e) ->
                            e instanceof class_1657 && e != owner && e.method_5854() instanceof class_1690 &&
                            !e.method_6059(BodkinBoats.GHOST_EFFECT)
                    ),
                    this.method_23317() + this.method_18798().field_1352*2d,
                    this.method_23318() + this.method_18798().field_1351*2d,
                    this.method_23321() + this.method_18798().field_1350*2d
            );
            // The player search ranks candidates by distance from a point two ticks ahead along
            // the velocity; for example, x 10 with an x velocity of 1.5 gives 13. A pick more than
            // 5 blocks from the fireball itself is then rejected, so the fallbacks get a chance.
            if(target != null && target.method_5739(this) > 5) {
                target = null;
            }

            if(target == null) {
                // First fallback: the nearest class_1545 within the bounding box grown by 100
                // blocks on every axis. The predicate is null, so only the class and the box limit
                // candidates.
                this.target = this.method_37908().method_21726(
                        class_1545.class, class_4051.method_36625().method_18418(2000d),
                        null,
                        this.method_23317() + this.method_18798().field_1352*2d,
                        this.method_23318() + this.method_18798().field_1351*2d,
                        this.method_23321() + this.method_18798().field_1350*2d,
                        this.method_5829().method_1009(100, 100, 100)
                );
            }

            if(target == null) {
                // Second fallback, with the same rules, for class_1642. It is tried only when no
                // class_1545 was found.
                this.target = this.method_37908().method_21726(
                        class_1642.class, class_4051.method_36625().method_18418(2000d),
                        null,
                        this.method_23317() + this.method_18798().field_1352*2d,
                        this.method_23318() + this.method_18798().field_1351*2d,
                        this.method_23321() + this.method_18798().field_1350*2d,
                        this.method_5829().method_1009(100, 100, 100)
                );
            }

            // A class_1545 found farther than 5 blocks away still causes the class_1642 search to
            // be skipped, and is then cleared here, leaving no target this tick.
            if(target != null && target.method_5739(this) > 5) {
                target = null;
            }
        }

        // Once locked, a target is kept until it is gone or more than 128 blocks away.
        if(server && target != null && (!target.method_5805() || target.method_5739(this) > 128)) {
            target = null;
        }

        if(target != null) {
            // Squared distance
            if(server && this.method_5858(target) <= 1.5d) {
                // A shield absorbs the hit: the effect is removed and, if the target is a player
                // and an owner is set, each gets a chat message. The target takes no other effect.
                if(target instanceof class_1309 shieldedEntity && shieldedEntity.method_6059(BodkinBoats.SHIELD_EFFECT)) {
                    this.method_37908().method_47967(
                            null, this.method_23317(), this.method_23318(), this.method_23321(),
                            class_3417.field_15150, class_3419.field_15248, 1F, 1F, 0
                    );

                    shieldedEntity.method_6016(BodkinBoats.SHIELD_EFFECT);

                    if(owner != null && target instanceof class_1657 targetPlayerEntity) {
                        owner.method_43496(class_2561.method_30163(targetPlayerEntity.method_7334().getName() + " blocked your Fireball with a Shield"));
                        targetPlayerEntity.method_43496(class_2561.method_30163("You blocked " + owner.method_7334().getName() + "'s Fireball with your Shield"));
                    }
                }
                else {
                    this.method_37908().method_8465(
                            null, this.method_23317(), this.method_23318(), this.method_23321(),
                            class_3417.field_15152, class_3419.field_15248, 1f, 1f, 0
                    );

                    // The payload goes only to the hit player's client. The score call runs only
                    // while RACE_STATE equals 10.
                    if(target instanceof class_3222 serverPlayerEntity) {
                        ServerPlayNetworking.send(serverPlayerEntity,
                                new SpinOutPayload(0)
                        );

                        if(BodkinBoats.RACE_STATE == 10) {
                            BodkinBoats.spewSlitherScore(serverPlayerEntity.field_13995, serverPlayerEntity, 32);
                        }
                    }

                    // These types are killed outright. While RACE_STATE is 10, five class_1303
                    // entities, each built with 20, first spawn half a block above the target.
                    if(target instanceof class_1545 || target instanceof class_1481 || target instanceof class_1642 || target instanceof WallEntity) {
                        if(BodkinBoats.RACE_STATE == 10) {
                            for(int i = 0; i < 5; i++) {
                                class_1303 experienceBottleEntity = new class_1303(
                                        this.method_37908(), target.method_23317(), target.method_23318() + 0.5f, target.method_23321(), 20
                                );
                                this.method_37908().method_8649(experienceBottleEntity);
                            }
                        }
                        target.method_5768();
                    }
                }

                method_31472();
            }

            class_243 vel = this.method_18798();

            // Velocity is scaled by 0.8 only while a target exists, so an untargeted fireball
            // keeps its speed.
            this.method_18800(vel.field_1352*0.8f, vel.field_1351*0.8f, vel.field_1350*0.8f);
        }

        // Movement runs on both client and server, using the current velocity.
        this.method_5784(class_1313.field_6308, this.method_18798());

        // Expiry comes at age 200 at the latest, or at age 100 or more when no target is held. For
        // example, a fireball that loses its target at tick 120 expires that same tick.
        if(server && (field_6012 >= 200 || (target == null && field_6012 >= 100))) {
            this.method_37908().method_47967(
                    null, this.method_23317(), this.method_23318(), this.method_23321(),
                    class_3417.field_15222, class_3419.field_15248, 1F, 1F, 0
            );
            method_31472();
        }
    }
}
