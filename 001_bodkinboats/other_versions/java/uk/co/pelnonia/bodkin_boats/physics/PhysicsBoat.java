/*
 * Builds a dyn4j body for one boat: a 1.35 by 2 rectangle with density 100, friction 0 and
 * restitution 0.05, placed and spun from the given state with no damping.
 */
package uk.co.pelnonia.bodkin_boats.physics;

import org.dyn4j.dynamics.Body;
import org.dyn4j.geometry.Geometry;
import org.dyn4j.geometry.MassType;

public class PhysicsBoat extends Body {
    public PhysicsBoat(double x, double z, double rotation, double velX, double velZ, double rotationalVel, boolean otherBoat){
        setMass(MassType.NORMAL);

        addFixture(
            Geometry.createRectangle(
                1.35,
                2
            ),
            100,
            otherBoat ? 0 : 0,
            0.05
        );

        // Mass is recomputed here because it comes from the fixture added just above.
        updateMass();

        translate(x, z);
        // Rotating about the centre after translating keeps the body at (x, z).
        rotateAboutCenter(rotation);
        setLinearVelocity(velX, velZ);
        setAngularVelocity(rotationalVel);

        setLinearDamping(0.0);
        setAngularDamping(0.0);

        // Bullet mode makes dyn4j use continuous collision detection for this body.
        setBullet(true);
    }
}
