/*
 * Moves a model along a route of grid cells on a map wrapped in x, driven by update with elapsed
 * milliseconds. position holds angles in x and y and a radius in z, which applyTransform turns
 * into a translation and rotations. state selects the phase that update runs. beginSegment picks a
 * heading and either starts a turn or calls advanceSegment, which checks the next cell and sets up
 * the move. updateWalking calls beginSegment again at each waypoint it reaches.
 */
package com.game.minecraft.path;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import animation.AnimationGroup;

public class PathWalker {

	/**
	 * The facing angle in radians, which starts at π.
	 */
	private float heading;

	private BlockRenderer map;
	/**
	 * The route node the walker stands on; updateWalking compares it with the cell under position
	 * to tell when a climb starts.
	 */
	private BlockPos cursor;
	private long elapsedMove;
	private long elapsedClimb;
	private int waypointIndex;
	/**
	 * The whole displacement of the current segment, not a per-millisecond rate; each phase scales
	 * it by elapsed time over the phase length.
	 */
	private SimpleVector moveVelocity;

	// route
	private PathNode[] route;
	/**
	 * 0 is idle, 1 walking, 2 turning and 3 vertical, as dispatched by update.
	 */
	private int state;

	private SimpleVector position;
	private SimpleVector targetPosition;
	private SimpleVector startPosition;
	private Object3D model;
	private AnimationGroup animations;
	private float scale;
	private float startAngle;
	private float turnDelta;
	private float targetAngle;

	private float scaleFactor;	
	
	private void updateVertical(long delta) {
		elapsedMove += delta;

		if (elapsedMove < 200) {
			// 0.005 is 1/200, so z reaches startPosition.z + moveVelocity.z at 200 ms.
			position.z = startPosition.z + moveVelocity.z * elapsedMove * 0.005f;
		} else {
			position.z = targetPosition.z;
			cursor.z = route[waypointIndex].z;
			state = 1;
			advanceSegment();
		}

		applyTransform();
	}

	private void updateWalking(long delta) {
		animations.update((int) delta);
		elapsedMove += delta;

		if (elapsedMove < 800) {

			// 0.00125 is 1/800, so the walker is halfway after 400 ms: x starting at 0.35 with
			// displacement 0.1 reaches 0.40.
			position.x = startPosition.x + moveVelocity.x * elapsedMove * 0.00125f;
			position.y = startPosition.y + moveVelocity.y * elapsedMove * 0.00125f;

			// The cell index comes from truncation and differs from cursor once the walker crosses
			// the cell edge.
			int xPos = (int) (position.x / map.getCellWidth());
			int yPos = (int) (position.y / map.getCellDepth());

			// Height only starts changing once the walker is in a new cell, on its own 200 ms
			// clock in elapsedClimb.
			if (xPos != cursor.x || yPos != cursor.y) {
				elapsedClimb += delta;

				if (elapsedClimb < 200) {
					position.z = startPosition.z + moveVelocity.z * elapsedClimb * 0.005f;

					// While climbing, the scale follows the radius by the same formula that
					// setCell uses.
					float a = position.z * map.getCellDepth();
					float b = position.z * (float) Math.sin(position.y) * map.getCellWidth();
					scale = Math.max(a, b) * scaleFactor;

				} else {
					position.z = targetPosition.z;
				}
			}

			// Keeps x an angle within [0, 2π].
			if (position.x > (float) (Math.PI * 2.0f)) {
				position.x -= (float) (Math.PI * 2.0f);
			}
			if (position.x < 0) {
				position.x += (float) (Math.PI * 2.0f);
			}

		} else {
			// At 800 ms the segment ends exactly at targetPosition and the cursor moves to the
			// reached node. beginSegment then turns or continues.
			waypointIndex++;
			position.set(targetPosition);

			PathNode p = route[waypointIndex];
			cursor.set(p.x, p.y, p.z);

			applyTransform();
			beginSegment();

			return;

		}

		applyTransform();
	}

	private void updateTurning(long delta) {
		elapsedMove += delta;

		if (elapsedMove < 500) {
			// 0.002 is 1/500, so the turn lasts 500 ms.
			heading = startAngle + turnDelta * elapsedMove * 0.002f;
		} else {
			// Snaps to targetAngle, which may differ from startAngle + turnDelta by a full turn;
			// both face the same way.
			heading = targetAngle;
			state = 1;
			advanceSegment();
		}

		// Only the rotation is rebuilt; the translation stays as last set, since position does not
		// change while turning.
		model.clearRotation();
		model.setScale(scale);

		// get the model's yaw right
		model.rotateY(heading - (float) Math.PI * 0.5f);

		// the model should pitch up and down, to follow the hills around it.
		model.rotateX((float) Math.PI - position.y);

		model.rotateY(position.x);
	}

	/**
	 * Sets state 0 at the last node, or when the next cell is not free above with a block below.
	 * Otherwise it resets both clocks and sets the targets and the displacement for walking.
	 */
	private void advanceSegment() {
		PathNode current = route[waypointIndex];

		if (waypointIndex == route.length - 1) {
			state = 0;
			animations.reset();
			return;
		}

		PathNode next = route[waypointIndex + 1];
		byte[][][] t = map.getBlocks();
		// check connectivity: free above (or top of the map) and standing on a block (or the bottom)
		if ((next.z + 1 >= t[0][0].length
				|| t[next.x][next.y][next.z + 1] == 0)
				&& (next.z <= 0
				|| t[next.x][next.y][next.z - 1] != 0)) {

			elapsedMove = 0;
			elapsedClimb = 0;

			// Targets the centre of the next cell: cell 3 with width 0.1 gives 0.35.
			targetPosition.x = next.x * map.getCellWidth() + map.getCellWidth() * 0.5f;
			targetPosition.y = next.y * map.getCellDepth() + map.getCellDepth() * 0.5f;

			if (current.z != next.z) {
				startPosition.z = position.z;
				// Uses the same layer-to-radius rule as setCell, layer times layerHeight plus 16.
				targetPosition.z = next.z * map.getLayerHeight() + 16;
				moveVelocity.z = targetPosition.z - position.z;
			} else {
				moveVelocity.z = 0;
				targetPosition.z = position.z;
			}
			moveVelocity.x = targetPosition.x - position.x;

			// Takes the short way around the wrap: moving from 6.0 to 0.2, the raw -5.8 becomes
			// about 0.48.
			if (moveVelocity.x > (float) Math.PI) {
				moveVelocity.x -= (float) (Math.PI * 2);
			}
			if (moveVelocity.x < -(float) Math.PI) {
				moveVelocity.x += (float) (Math.PI * 2);
			}
			moveVelocity.y = targetPosition.y - position.y;
			moveVelocity.z = targetPosition.z - position.z;

			// Taken after the targets are set, so each phase interpolates from where the walker
			// stands now.
			startPosition.set(position);
			state = 1;
		} else {
			state = 0;
			animations.reset();
		}
	}

	private void beginSegment() {
		PathNode current = route[waypointIndex];

		if (waypointIndex == route.length - 1) {
			animations.reset();
			state = 0;
			return;
		}

		PathNode next = route[waypointIndex + 1];

		// +y faces π/2, -y faces 3π/2, +x faces 0 and -x faces π. The x tests run last, so they
		// win when both x and y change, and a z-only step keeps the last targetAngle.
		if (next.y > current.y) {
			targetAngle = (float) (2.0 * Math.PI * 0.25);
		}
		if (next.y < current.y) {
			targetAngle = (float) (2.0 * Math.PI * 0.75);
		}

		int dx = next.x - current.x;
		// dx < -1 means the route wrapped from the last column to column 0, which is a step in +x.
		if (dx == 1 || dx < -1) {
			targetAngle = 0.0f;
		}
		if (dx == -1 || dx > 1) {
			targetAngle = (float) Math.PI;
		}

		if (heading != targetAngle) {
			elapsedMove = 0;
			float d = targetAngle - heading;
			startAngle = heading;

			// A turn of more than π is replaced by a quarter turn the other way: heading 0 to 3π/2
			// gives d = 3π/2, which becomes -π/2. A d of exactly π stays a half turn.
			if (d > (float) Math.PI) {
				d = -(float) (Math.PI * 0.5);
			}
			if (d < -(float) Math.PI) {
				d = (float) (Math.PI * 0.5);
			}
			turnDelta = d;
			state = 2;
			animations.reset();
			return;
		}

		// Starts the walk animation only when not already walking, so it is not restarted at each
		// waypoint.
		if (state != 1) {
			animations.play(0, true);
		}
		state = 1;
		advanceSegment();
	}

	private void applyTransform() {
		// Converts to Cartesian coordinates: y is the angle from the vertical axis, x the angle
		// around it and z the radius. Example: z 10, y π/2 and x 0 give (0, about 0, 10).
		float hy = position.z * (float) Math.sin(position.y);
		float vy = position.z * (float) Math.cos(position.y);
		float hx = hy * (float) Math.sin(position.x);
		float hz = hy * (float) Math.cos(position.x);

		model.clearTranslation();
		model.translate(hx, vy, hz);

		model.clearRotation();
		model.setScale(scale);

		// Yaws by heading, pitches to follow the surface at angle y, then turns around the
		// vertical axis by x; the rotations compose in this order.
		model.rotateY(heading - (float) Math.PI * 0.5f);

		model.rotateX((float) Math.PI - position.y);
		model.rotateY(position.x);
	}

	public void updateScale() {
		float a = 16f * map.getCellDepth();
		float b = map.getLayerHeight();
		// layerHeight / (16 · cellDepth); reads map, so map must be set first.
		scaleFactor = b / a;
	}

	/**
	 * After this, update does nothing, and setRoute must run before the walker moves again.
	 */
	public void stop() {
		animations.reset();
		state = 0;
		route = null;
	}

	/**
	 * Places the walker at the centre of a cell with no route; scaleFactor must already be set.
	 */
	public void setCell(int x, int y, int z) {
		cursor.set(x, y, z);
		position.x = x * map.getCellWidth() + map.getCellWidth() * 0.5f;
		position.y = y * map.getCellDepth() + map.getCellDepth() * 0.5f;
		position.z = z * map.getLayerHeight() + 16;

		float a = position.z * map.getCellDepth();
		float b = position.z * (float) Math.sin(position.y) * map.getCellWidth();
		scale = Math.max(a, b) * scaleFactor;

		applyTransform();
	}

	/**
	 * Calls updateScale, so map must not be null here.
	 */
	public PathWalker(AnimationGroup animations, BlockRenderer map) {
		super();

		this.animations = animations;
		this.model = animations.getRoot();
		this.state = 0;
		this.heading = (float) Math.PI;
		this.position = new SimpleVector();
		this.map = map;
		this.cursor = new BlockPos();

		this.targetPosition = new SimpleVector();
		this.moveVelocity = new SimpleVector();
		this.startPosition = new SimpleVector();

		updateScale();
	}

	public void setMap(BlockRenderer map) {
		this.map = map;
		updateScale();
	}

	public void setRoute(PathNode[] route) {
		// The route needs at least one node, since route[0] is read at once; a route of one node
		// leaves state at 0.
		this.route = route;
		this.waypointIndex = 0;
		beginSegment();
		animations.play(0, true);
	}

	public void update(long delta) {
		switch (state) {
		case 0:
			break;
		case 1:
			updateWalking(delta);
			break;
		case 2:
			updateTurning(delta);
			break;
		case 3:
			updateVertical(delta);
			break;
		}
	}

	public Object3D getModel() {
		return model;
	}

	/**
	 * Returns the walker's own BlockPos, which later moves change in place.
	 */
	public BlockPos getCursor() {
		return cursor;
	}
}
