/* Stand-in for a class of the OEM physics-animation engine (com.oplus.physicsengine) that this copy lacks and
 * no registry serves, written from its callers Mover, PhysicsWorldTask and DispatchTask. */
package com.oplus.physicsengine.dynamics;

/** The simulated body a Mover is linked to; this stand-in simulates nothing, so it holds no state. */
public class Body {
}
