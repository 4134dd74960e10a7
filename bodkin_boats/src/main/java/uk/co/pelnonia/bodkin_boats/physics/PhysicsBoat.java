/*
 * Builds a dyn4j rigid body for one boat. It is placed, turned and set moving from the given x/z
 * values, has no damping, is flagged as a bullet, and is tagged with its platform index and boat
 * id.
 */
package uk.co.pelnonia.bodkin_boats.physics;

import org.dyn4j.dynamics.Body;
import org.dyn4j.geometry.Geometry;
import org.dyn4j.geometry.MassType;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class PhysicsBoat extends Body
{
	public int movingPlatformIndex;
	public int boatId;

	public PhysicsBoat(double x, double z, double rotation, double velX, double velZ, double rotationalVel, boolean otherBoat, int movingPlatformIndex, int boatId, boolean smallBoat, boolean light)
	{
		this.setMass(MassType.NORMAL);
		// The fixture has density 5 or 100, zero friction, and restitution 1 or 0.4. The light
		// flag picks the first value of each pair.
		this.addFixture(
			Geometry.createRectangle(smallBoat ? 1.35 * BodkinBoats.ACACIA_BOAT_SCALE : 1.35, smallBoat ? 2 * BodkinBoats.ACACIA_BOAT_SCALE : 2),
			light ? 5 : 100,
			0,
			light ? 1 : 0.4f);
		this.setMass(MassType.NORMAL);

		this.translate(x, z);

		this.setLinearVelocity(velX, velZ);

		this.rotateAboutCenter(rotation);
		this.setAngularVelocity(rotationalVel);

		this.setLinearDamping(0.00);
		this.setAngularDamping(0.00);

		this.setBullet(true);

		this.movingPlatformIndex = movingPlatformIndex;
		this.boatId = boatId;
	}
}
