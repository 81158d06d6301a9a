package org.dalmevia.onr.netattack.network.algorithms;

import org.dalmevia.onr.netattack.network.Network;

/** A null attacking algorithm that has no effect
   */
public class EmptyAttackAlgorithm implements AttackAlgorithm {

	/**
	 * Returns true without touching n, which reports that there is nothing to attack.
	 */
	public boolean attackNetwork(Network n) {
		return true;
	}

	public String getName() {
		return "None";
	}

	public String getDescription() {
		return "Don't attack";
	}
	
}
