/*
 * A homing projectile entity that seeks a target, flies toward it, and removes itself on a hit or
 * after a time limit. Once the entity is more than 2 ticks old, the server searches for a target
 * each tick: first the nearest player that passes method_5765 and is not the owner, then the
 * nearest class_1545. The client only smooths renderPos and spawns particles around it. While a
 * target is set, the velocity is re-aimed every tick, and on reaching the target the server
 * applies one of two outcomes and discards the fireball.
 */
package uk.co.pelnonia.bodkin_boats.powerups.fireball;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1545;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4051;

import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;

public class FireballPowerUpEntity extends class_1297 {
    /**
     * Living entity being chased; set by the server search or restored from saved data, and
     * cleared once it is more than 64 away.
     */
    public class_1309 target = null;
    /**
     * The player search skips this player.
     */
    public class_1657 owner = null;

    /**
     * Client-side smoothed position that particles are drawn around; null until the first client
     * tick.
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
        // Missing keys leave the fields as they are; present ones are resolved through
        // method_18470 with the stored UUID.
        if(nbt.method_10545("target")){
            target = method_37908().method_18470(nbt.method_25926("target"));
        }
        if(nbt.method_10545("owner")){
            owner = method_37908().method_18470(nbt.method_25926("owner"));
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        // Keys are removed when a field is null, so an earlier value in the compound is not
        // written back out.
        if(target != null){
            nbt.method_25927("target", target.method_5667());
        }
        else{
            nbt.method_10551("target");
        }
        if(owner != null){
            nbt.method_25927("owner", owner.method_5667());
        }
        else{
            nbt.method_10551("owner");
        }
    }

    @Override
    public boolean method_5675() {
        return false;
    }

    @Override
    public void method_5773() {
        method_5875(true);

        super.method_5773();

        boolean server = !this.method_37908().field_9236;

        if(!server) {
            if (renderPos == null) {
                renderPos = method_19538();
            }
            else {
                // The lerp gives x + 0.01 * (renderPos - x), i.e. 99% of the way to the real
                // position each tick: x 10 with an old renderPos of 0 gives 9.9.
                double lerpFactor = 0.01;
                renderPos = new class_243(
                        class_3532.method_16436(
                                lerpFactor,
                                method_23317(),
                                renderPos.field_1352
                        ),
                        class_3532.method_16436(
                                lerpFactor,
                                method_23318(),
                                renderPos.field_1351
                        ),
                        class_3532.method_16436(
                                lerpFactor,
                                method_23321(),
                                renderPos.field_1350
                        )
                );
            }

            // Each client tick spawns two particle types, each at renderPos plus a random offset
            // of -0.5 to 0.5 per axis and carrying the entity's velocity.
            method_37908().method_8406(
                class_2398.field_22247,
                renderPos.field_1352 + method_37908().field_9229.method_43058() - 0.5f,
                renderPos.field_1351 + method_37908().field_9229.method_43058() - 0.5f,
                renderPos.field_1350 + method_37908().field_9229.method_43058() - 0.5f,
                method_18798().method_10216(),
                method_18798().method_10214(),
                method_18798().method_10215()
            );
            method_37908().method_8406(
                class_2398.field_11239,
                renderPos.field_1352 + method_37908().field_9229.method_43058() - 0.5f,
                renderPos.field_1351 + method_37908().field_9229.method_43058() - 0.5f,
                renderPos.field_1350 + method_37908().field_9229.method_43058() - 0.5f,
                method_18798().method_10216(),
                method_18798().method_10214(),
                method_18798().method_10215()
            );
        }


        if(target != null){
            // Velocity is replaced each tick by a vector of length 0.25 toward a point 1 above the
            // target; after the 0.94 damping below, the actual step is 0.235.
            method_60491(
                target.method_19538()
                    .method_1031(0, 1, 0)
                    .method_1020(method_19538())
                    .method_1029()
                    .method_1021(0.25)
            );

            // The hit test uses squared distance, so 1.5 means within about 1.22.
            if(server && method_5858(target )<= 1.5) {
                // A target with the class_1294.field_5907 effect gets a sound and method_6012
                // instead of the spin-out branch; either way the fireball is discarded afterwards.
                if (target .method_6059(class_1294.field_5907)) {
                    method_37908().method_47967(null, method_23317(), method_23318(), method_23321(), class_3417.field_15150, class_3419.field_15248, 1f, 1f, 0);
                    target .method_6012();
                } else {
                    method_37908().method_8465(null, method_23317(), method_23318(), method_23321(), class_3417.field_15152, class_3419.field_15248, 1f, 1f, 0);

                    // Only server players receive the SpinOutPayload, and only class_1545 targets
                    // get method_5768.
                    if(target instanceof class_3222 serverPlayerEntity) {
                        ServerPlayNetworking.send(
                            serverPlayerEntity,
                            new SpinOutPayload(0)
                        );
                    }

                    if(target instanceof class_1545){
                        target.method_5768();
                    }
                }

                method_31472();
            }

        }
        else {
            // The search runs only on the server and only after 2 ticks of age; while it finds
            // nothing it repeats every tick.
            if (server && field_6012 > 2) {

                //Player
                target = method_37908().method_18461(
                        class_4051.method_36625().method_18418(2000)
                                .method_18420(x -> x instanceof class_1657 && x != owner && x.method_5765()),
                        this.method_23317(), this.method_23318(), this.method_23321()
                );

                //Bot
                if (target == null) {
                    // The fallback search looks for the nearest class_1545 within this entity's
                    // box grown by method_1009(100, 100, 100).
                    target = method_37908().method_21726(
                            class_1545.class,
                            class_4051.method_36625().method_18418(2000),
                            null,
                            method_23317(),
                            method_23318(),
                            method_23321(),
                            method_5829().method_1009(100, 100, 100)
                    );
                }
            }
        }

        // This runs after the hit test, so a target dropped here can be found again by the search
        // on the next tick.
        if(server && target != null && target.method_5739(this)>64) {
            target = null;
        }

        class_243 vel = method_18798();
        // Chasing uses stronger damping (0.94) than free flight (0.98).
        if(target != null) {
            method_18800(
                vel.field_1352 * 0.94f,
                vel.field_1351 * 0.94f,
                vel.field_1350 * 0.94f
            );
        }
        else{
            method_18800(
                vel.field_1352 * 0.98f,
                vel.field_1351 * 0.98f,
                vel.field_1350 * 0.98f
            );
        }
        // The entity moves by the velocity after damping, not the value set while aiming.
        method_5784(class_1313.field_6308, method_18798());

        // Lifetime is at most 200 ticks, or 60 without a target; a fireball that loses its target
        // after tick 60 is removed on that same tick.
        if(server && (field_6012 >= 200 || (target == null && field_6012 >= 60))){
            method_37908().method_47967(null, method_23317(), method_23318(), method_23321(), class_3417.field_15222, class_3419.field_15248, 1f, 1f, 0);
            method_31472();
        }
    }
}
