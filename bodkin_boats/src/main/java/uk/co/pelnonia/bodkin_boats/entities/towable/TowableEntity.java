/*
 * An entity with a leash holder (class_9817) that moves itself in method_5773. Each tick it first
 * slows its velocity by one of two drag factors. When nobody holds it, the server moves it and
 * sends a TowableEntityPayload to nearby players. When it is held by the local player, or by the
 * class_1690 that player rides, that client steers it toward the holder and sends the payload to
 * the server. method_5787 follows the same rules about which side does the moving, so the two
 * methods must change together.
 */
package uk.co.pelnonia.bodkin_boats.entities.towable;

import java.util.Objects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1690;
import net.minecraft.class_1937;
import net.minecraft.class_2183;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_9817;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.network.TowableEntityPayload;

public class TowableEntity extends class_1297 implements class_9817 {
    /**
     * Synced byte registered against this class: method_5693 gives it a default of 0, and the two
     * accessors below read and write it through field_6011.
     */
    private static final class_2940<Byte> PACKAGE_DESTINATION_FLAG = class_2945.method_12791(TowableEntity.class, class_2943.field_13319);

    @Nullable private class_9817.class_9818 leashData;
    @Nullable private class_243 lastLeashHolderVel = null;

    public void setPackageDestinationFlag(byte packageDestinationFlag) {field_6011.method_12778(PACKAGE_DESTINATION_FLAG, packageDestinationFlag);}
    public byte getPackageDestinationFlag(){return field_6011.method_12789(PACKAGE_DESTINATION_FLAG);}

    public TowableEntity(class_1299<? extends class_1297> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(PACKAGE_DESTINATION_FLAG, (byte) 0);
    }

    @Override
    public void method_5773(){
        field_5985 = true;

        class_1297 leashHolder = this.method_60952();

        class_243 vel = this.method_18798();
        // Drag is 0.98 when free and 0.92 when held, applied to all three axes; y first loses 0.01
        // and is then scaled, so a free entity at rest gets y = -0.01 * 0.98 = -0.0098 after one
        // tick.
        float drag = leashHolder == null ? 0.98f : 0.92f;
        this.method_18800(vel.field_1352 * drag, (vel.field_1351 - 0.01f) * drag, vel.field_1350 * drag);

        // On the server method_5784 applies the velocity on every tick, but the payload is sent
        // only when there is no holder, to each listed player for whom method_5739 is under 100
        // and who can receive PACKET_ID.
        if (!method_37908().method_8608()) {
            this.method_5784(class_1313.field_6308, this.method_18798());

            if (leashHolder == null) {
                // Built once per tick and reused for every recipient.
                TowableEntityPayload payload = TowableEntityPayload.getPacket(this);

                // requireNonNull throws if method_5682 returns null.
                for (class_3222 serverPlayerEntity : Objects.requireNonNull(this.method_5682()).method_3760().method_14571()) {
                    if (serverPlayerEntity.method_5739(this) < 100 && ServerPlayNetworking.canSend(serverPlayerEntity, TowableEntityPayload.PACKET_ID)) {
                        ServerPlayNetworking.send(serverPlayerEntity, payload);
                    }
                }
            }
        }
        else {
            // A client with no holder just applies the decayed velocity locally.
            if(leashHolder == null){
                this.method_5784(class_1313.field_6308, this.method_18798());
            }
            else{
                class_310 client = class_310.method_1551();

                // Only the client whose own player id equals the holder's id steers the entity;
                // other clients take the else branch and only apply velocity.
                if(client.field_1724 != null && leashHolder.method_5628() == client.field_1724.method_5628()) {
                    if (!leashHolder.method_31481()) {
                        class_1297 leadHolderMount = leashHolder.method_5854();

                        // If the holder rides a class_1690, that mount becomes the target instead.
                        if (leadHolderMount instanceof class_1690) {
                            leashHolder = leadHolderMount;
                        }

                        if (!leashHolder.method_31481()) {
                            // Offset from this entity to the target, raised by 0.05 on y; later
                            // steps reuse both its length and its y.
                            class_243 deltaToTarget = leashHolder.method_19538().method_1020(this.method_19538()).method_1031(0, 0.05, 0);

                            class_243 rotVec = this.method_5720();
                            double dotProduct = deltaToTarget.method_1026(rotVec);
                            class_243 crossProduct = deltaToTarget.method_1036(rotVec);

                            // Math.acos returns NaN for arguments outside [-1, 1] and when the
                            // offset has zero length, and the isFinite check below then skips the
                            // turn.
                            double theta = Math.acos(dotProduct / deltaToTarget.method_1033() * rotVec.method_1033()); // radians

                            theta = Math.toDegrees(theta);

                            while (theta > 360) {
                                theta -= 360;
                            }

                            double distanceToTarget = deltaToTarget.method_1033();

                            // Beyond 7 blocks the entity faces the target directly and
                            // method_36457 is set to 0; otherwise it turns by a fifth of the angle
                            // when the angle exceeds 10 degrees, with the sign of crossProduct.y
                            // choosing the direction, e.g. theta 30 with positive y adds 6 to
                            // method_36454.
                            if (distanceToTarget > 7) {
                                this.method_5702(class_2183.class_2184.field_9853, leashHolder.method_19538());

                                this.method_36457(0);
                            } else if (Double.isFinite(theta)) {
                                if (theta > 10) {
                                    this.method_36456((float) (this.method_36454() + (theta * (crossProduct.field_1351 < 0 ? -0.2f : 0.2f))));
                                }
                            }

                            // Unit vector (0, 0, 1) turned by the current method_36454 value, used
                            // as the forward direction.
                            class_243 rotatedOffset = BodkinBoats.rotateOffset(new class_243(0, 0, 1), 0, this.method_36454());

                            // Leaves 3 blocks of slack: at distance 5 the horizontal target speed
                            // is forward * 2 * 0.5 = 1, at 3 it is 0, and inside 3 it becomes
                            // negative.
                            distanceToTarget -= 3;

                            class_243 targetVel = new class_243(rotatedOffset.field_1352 * distanceToTarget * 0.5, deltaToTarget.method_10214() * 0.5, rotatedOffset.field_1350 * distanceToTarget * 0.5);
                            // Moves 25% of the way from the decayed velocity to the target each
                            // tick, e.g. vel.x 0 and target x 1 give 0.25.
                            this.method_18800(
                                    class_3532.method_16436(0.25, vel.field_1352, targetVel.field_1352),
                                    class_3532.method_16436(0.25, vel.field_1351, targetVel.field_1351),
                                    class_3532.method_16436(0.25, vel.field_1350, targetVel.field_1350)
                            );

                            // After the slack is taken off, this means the raw distance was over
                            // 13; the entity then jumps half the offset at once through
                            // method_23327.
                            if (distanceToTarget > 10) {
                                class_243 moveBy = deltaToTarget.method_1021(0.5);
                                class_243 newPos = this.method_19538().method_1019(moveBy);
                                this.method_23327(newPos.field_1352, newPos.field_1351, newPos.field_1350);
                            }
                        }
                    }

                    this.method_5784(class_1313.field_6308, this.method_18798());

                    // This client reports the resulting state to the server with the same payload
                    // type.
                    ClientPlayNetworking.send(TowableEntityPayload.getPacket(this));
                }
                else {
                    this.method_5784(class_1313.field_6308, this.method_18798());
                }
            }
        }
    }

    @Override
    public boolean method_5787() {
        class_1297 leashHolder = this.method_60952();

        if (!method_37908().method_8608()) {
            return leashHolder == null;
        } else {
            class_310 client = class_310.method_1551();

            return leashHolder != null && client.field_1724 != null && leashHolder.method_5628() == client.field_1724.method_5628();
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Leash data is read through method_60967 here and written through method_60962 below, so
        // the field is kept across method_5749 and method_5652.
        this.leashData = this.method_60967(nbt);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        this.method_60962(nbt, this.leashData);
    }

    @Nullable
    @Override
    public class_9817.class_9818 method_60955() {
        return this.leashData;
    }

    @Override
    public void method_60960(@Nullable class_9817.class_9818 leashData) {
        this.leashData = leashData;
    }

    @Override
    public class_243 method_29919(){ // getLeashOffset
        return new class_243(0, 0, 0);
    }

    @Override
    public boolean method_30949(class_1297 other) {
        return canCollide(this, other);
    }

    /**
     * True when other reports method_30948 or method_5810 and entity's method_5794 check against
     * other is false; because this class returns true from both, a pair of these entities depends
     * only on method_5794.
     */
    public static boolean canCollide(class_1297 entity, class_1297 other) {
        return (other.method_30948() || other.method_5810()) && !entity.method_5794(other);
    }

    @Override
    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_5810() {
        return true;
    }
}
