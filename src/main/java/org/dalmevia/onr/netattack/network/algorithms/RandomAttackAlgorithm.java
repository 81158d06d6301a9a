/*
 * Removes one live node per call, picked by the network's getRandomNode(true), and returns true
 * once no node comes back to remove.
 */
package org.dalmevia.onr.netattack.network.algorithms;

import org.dalmevia.onr.netattack.network.Network;

public class RandomAttackAlgorithm implements AttackAlgorithm {

	public RandomAttackAlgorithm() {
	}
	
	public boolean attackNetwork(Network n) {
		Network.Node node = n.getRandomNode(true);
		if(node == null) return true;
		n.killNode(node);
		return false;
	}
	
	public String getName() {
		return "Random";
	}
	
	public String getDescription() {
		return "randomly removes a nodes from network.";
	}
	
}
