/*
 * A homing projectile that flies without gravity, chases a target, resolves a hit on contact and
 * removes itself after a timeout. On the client, each tick moves a smoothed renderPos and spawns
 * two particles around it. On the server, target search runs only after the entity's third tick.
 * It tries, in order: the nearest other boating player, then the nearest class_1545, then the
 * nearest class_1642. Target and owner persist as UUIDs in NBT and are looked up again in the
 * world when loaded.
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
import net.minecraft.class_6880;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.entities.wall.WallEntity;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;

public class FireballPowerUpEntity extends class_1297 {
    /**
     * Entity being homed on. It is cleared when it has the ghost effect, when it is more than 128
     * blocks away on the server, or when a fresh pick is over 5 blocks off.
     */
    public class_1297 target = null;
    /**
     * Excluded from targeting and named in the shield-block messages; may stay null, in which case
     * no messages are sent.
     */
    public class_1657 owner = null;
    /**
     * Client-side smoothed position read by the renderer. It stays null, so nothing is drawn,
     * until the first client tick.
     */
    public class_243 renderPos = null;

    public FireballPowerUpEntity(class_1299<? extends class_1297> entityType, class_1937 world) {
        super((class_1299<?>) entityType, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /**
     * Each key present is resolved by UUID through the current world, so the field holds whatever
     * that lookup returns, possibly null.
     */
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("target")) {
            this.target = this.method_37908().method_18470(nbt.method_25926("target"));
        }
        if (nbt.method_10545("owner")) {
            this.owner = this.method_37908().method_18470(nbt.method_25926("owner"));
        }
    }

    /**
     * A null field removes its key, so an older UUID cannot reappear on the next load.
     */
    protected void method_5652(class_2487 nbt) {
        if (this.target != null) {
            nbt.method_25927("target", this.target.method_5667());
        } else {
            nbt.method_10551("target");
        }
        if (this.owner != null) {
            nbt.method_25927("owner", this.owner.method_5667());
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
        // Gravity is switched off on every tick before the base tick runs.
        this.method_5875(true);
        super.method_5773();

        boolean server = !this.method_37908().field_9236;

        if(!server) {
            if(this.renderPos == null) {
                this.renderPos = this.method_19538();
            } else {
                // The lerp starts at the real position and moves 1% toward the old render
                // position, so renderPos lags only slightly: real x 10 and old 0 give 10 + 0.01 *
                // (0 - 10) = 9.9.
                double d = 0.01;
                this.renderPos = new class_243(
                    class_3532.method_16436(d, method_23317(), this.renderPos.field_1352),
                    class_3532.method_16436(d, method_23318(), this.renderPos.field_1351),
                    class_3532.method_16436(d, method_23321(), this.renderPos.field_1350)
                );
            }
            // Each particle is jittered by nextDouble() - 0.5 on every axis, landing within half a
            // block of renderPos, and is given the entity's velocity.
            method_37908().method_8406(
                class_2398.field_22247,
                renderPos.field_1352 + method_37908().field_9229.method_43058()-0.5,
                renderPos.field_1351 + method_37908().field_9229.method_43058()-0.5,
                renderPos.field_1350 + method_37908().field_9229.method_43058()-0.5,
                method_18798().method_10216(), method_18798().method_10214(), method_18798().method_10215()
            );
            method_37908().method_8406(
                class_2398.field_11239,
                renderPos.field_1352 + method_37908().field_9229.method_43058()-0.5,
                renderPos.field_1351 + method_37908().field_9229.method_43058()-0.5,
                renderPos.field_1350 + method_37908().field_9229.method_43058()-0.5,
                method_18798().method_10216(), method_18798().method_10214(), method_18798().method_10215()
            );
        }

        // A living target that gains the ghost effect is dropped before any steering.
        if(this.target != null && this.target instanceof class_1309) {
            if(((class_1309) this.target).method_6059(BodkinBoats.GHOST_EFFECT)) {
                this.target = null;
            }
        }

        // The step is the unit vector toward the target, raised one block, scaled to 0.55 and
        // passed to method_60491.
        if (this.target != null) {
            // aim one block above the target's position
            this.method_60491(this.target.method_19538().method_1031(0, 1, 0).method_1020(this.method_19538()).method_1029().method_1021(0.55f));
        } else if (server && field_6012 > 2) {
            // Searches from the point two velocity steps ahead, within a base range of 2000. It
            // accepts only players other than the owner who ride a class_1690 and lack the ghost
            // effect.
            this.target = this.method_37908().method_18461(class_4051.method_36625().method_18418(2000).method_18420(x ->
                x instanceof class_1657 && x != this.owner && x.method_5854() instanceof class_1690 && !x.method_6059(BodkinBoats.GHOST_EFFECT)
            ), this.method_23317() + this.method_18798().field_1352 * 2, this.method_23318() + this.method_18798().field_1351 * 2, this.method_23321() + this.method_18798().field_1350 * 2);

            // A pick more than 5 blocks from the fireball is rejected, so only nearby entities are
            // locked on.
            if (this.target != null && this.target.method_5739(this) > 5f) {
                this.target = null;
            }

            if (this.target == null) {
                // Fallback searches use the same look-ahead point, limited to the bounding box
                // grown by 100 on each axis.
                this.target = this.method_37908().method_21726(class_1545.class, class_4051.method_36625().method_18418(2000), null, this.method_23317() + this.method_18798().field_1352 * 2, this.method_23318() + this.method_18798().field_1351 * 2, this.method_23321() + this.method_18798().field_1350 * 2, this.method_5829().method_1009(100, 100, 100));
            }

            if (this.target == null) {
                this.target = this.method_37908().method_21726(class_1642.class, class_4051.method_36625().method_18418(2000), null, this.method_23317() + this.method_18798().field_1352 * 2, this.method_23318() + this.method_18798().field_1351 * 2, this.method_23321() + this.method_18798().field_1350 * 2, this.method_5829().method_1009(100, 100, 100));
            }

            if (this.target != null && this.target.method_5739(this) > 5f) {
                this.target = null;
            }
        }

        if(server) {
            // Server-side range limit: a target more than 128 blocks away is released.
            if(this.target != null && this.target.method_5739(this) > 128) {
                this.target = null;
            }
        }

        if (this.target != null) {
            // A hit needs a squared distance of at most 1.5, which is about 1.22 blocks.
            if (server && this.method_5858(this.target) <= 1.5) {
                // A shielded living target gets a sound and method_6012 instead of the hit
                // effects. Messages go out only when the owner is set and the target is a player.
                if(this.target instanceof class_1309 && ((class_1309) this.target).method_6059(BodkinBoats.SHIELD_EFFECT)) {
                    method_37908().method_47967(null, method_23317(), method_23318(), method_23321(), class_3417.field_15150, class_3419.field_15248, 1.0f, 1.0f, 0);
                    ((class_1309) this.target).method_6012();

                    if(this.owner != null) {
                        if(this.target instanceof class_1657) {
                            class_1657 targetPlayerEntity = (class_1657) this.target;
                            this.owner.method_43496(class_2561.method_30163(targetPlayerEntity.method_7334().getName() + " blocked your Fireball with a Shield"));
                            targetPlayerEntity.method_43496(class_2561.method_30163("You blocked " + this.owner.method_7334().getName() + "'s Fireball with your Shield"));
                        }
                    }

                } else {
                    // Unshielded hit: plays a sound, sends SpinOutPayload(0) to a server-player
                    // target, and kills class_1545, class_1481, class_1642 or WallEntity targets.
                    method_37908().method_8465(null, method_23317(), method_23318(), method_23321(), (class_6880) class_3417.field_15152, class_3419.field_15248, 1.0f, 1.0f, 0);

                    if(target instanceof class_3222) {
                        ServerPlayNetworking.send((class_3222) target, new SpinOutPayload(0));
                    }

                    if(target instanceof class_1545 || target instanceof class_1481 || target instanceof class_1642 || target instanceof WallEntity) {
                        // Only when RACE_STATE is 10, five class_1303 entities with amount 20
                        // spawn half a block above the target before it is killed.
                        if(BodkinBoats.RACE_STATE == 10) {
                            //drop XP
                            for(int _xp = 0; _xp < 5; ++_xp) {
                                class_1303 experienceBottleEntity = new class_1303(method_37908(), target.method_23317(), target.method_23318() + 0.5, target.method_23321(), 20);
                                method_37908().method_8649(experienceBottleEntity);
                            }
                        }

                        target.method_5768();
                    }
                }

                // The fireball is discarded after any hit, shielded or not.
                method_31472();
            }

            // While a target exists, velocity is damped by 0.8 per tick, for example 1.0 becomes
            // 0.8 and then 0.64.
            class_243 vel = this.method_18798();
            method_18800(
                    vel.field_1352 * 0.8f, vel.field_1351 * 0.8f, vel.field_1350 * 0.8f
            );
        }

        // Movement runs every tick. With no target there is no damping, so the fireball coasts at
        // its last velocity.
        method_5784(class_1313.field_6308, method_18798());

        // Timeout: after 200 ticks in any case, or after 100 ticks without a target, the server
        // plays a sound and discards the entity.
        if (server && (field_6012 >= 200 || (this.target == null && field_6012 >= 100))) {
            method_37908().method_47967(null, method_23317(), method_23318(), method_23321(), class_3417.field_15222, class_3419.field_15248, 1.0f, 1.0f, 0);
            method_31472();
        }
    }
}
