// Stand-in for the game's camera (class_4184): position and rotation following the focused entity (CameraAccess/CameraInvoker targets).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float pitch;
    private float yaw;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f horizontalPlane = new Vector3f(0, 0, 1);
    private final Vector3f verticalPlane = new Vector3f(0, 1, 0);
    private final Vector3f diagonalPlane = new Vector3f(1, 0, 0);
    private class_1297 focusedEntity;
    private boolean ready;
    private boolean thirdPerson;
    /** The eye height the camera sits at above the focused entity. */
    private float cameraY;

    /** update: places the camera at the focused entity's eyes (moved back in third person) */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.ready = true;
        this.focusedEntity = focusedEntity;
        this.thirdPerson = thirdPerson;
        this.cameraY = focusedEntity.getStandingEyeHeight();
        setRotation(focusedEntity.method_5705(tickDelta), focusedEntity.method_5695(tickDelta));
        setPos(
                class_3532.method_16436(tickDelta, focusedEntity.field_6014, focusedEntity.method_23317()),
                class_3532.method_16436(tickDelta, focusedEntity.field_6036, focusedEntity.method_23318()) + cameraY,
                class_3532.method_16436(tickDelta, focusedEntity.field_5969, focusedEntity.method_23321())
        );
        if (thirdPerson) {
            if (inverseView) {
                setRotation(this.yaw + 180.0f, -this.pitch);
            }
            moveBy(-clipToSpace(4.0f), 0.0f, 0.0f);
        }
    }

    /** Moves the camera along its own axes: x forward, y up, z to the left. */
    protected void moveBy(float x, float y, float z) {
        Vector3f offset = new Vector3f(z, y, -x).rotate(rotation);
        setPos(pos.field_1352 + offset.x(), pos.field_1351 + offset.y(), pos.field_1350 + offset.z());
    }

    /** How far the camera may move back; there are no blocks to hit here, so the whole distance. */
    protected float clipToSpace(float desiredCameraDistance) {
        return desiredCameraDistance;
    }

    protected void setRotation(float yaw, float pitch) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180), -pitch * ((float) Math.PI / 180), 0.0f);
        this.horizontalPlane.set(0, 0, 1).rotate(this.rotation);
        this.verticalPlane.set(0, 1, 0).rotate(this.rotation);
        this.diagonalPlane.set(1, 0, 0).rotate(this.rotation);
    }

    protected void setPos(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    /** getPos */
    public class_243 method_19326() {
        return pos;
    }

    /** getRotation */
    public Quaternionf method_23767() {
        return rotation;
    }

    /** getPitch */
    public float method_19329() {
        return pitch;
    }

    /** getYaw */
    public float method_19330() {
        return yaw;
    }

    /** getFocusedEntity */
    public class_1297 method_19331() {
        return focusedEntity;
    }

    /** isReady */
    public boolean method_19332() {
        return ready;
    }

    /** isThirdPerson */
    public boolean method_19333() {
        return thirdPerson;
    }
}
