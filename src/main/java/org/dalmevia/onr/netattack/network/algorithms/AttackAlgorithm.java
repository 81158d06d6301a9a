package org.dalmevia.onr.netattack.network.algorithms;

import org.dalmevia.onr.netattack.network.Network;

/**
 * Strategy that removes at most one node from a Network per call. Returning true means the call
 * found nothing to remove and left n unchanged.
 */
public interface AttackAlgorithm {
	/** Attack a network.
	 * 
	 * If n has live nodes, one node should be removed from n.
	 * 
	 * @param n the network to attack
	 * @return true if there are no more nodes to attack.
	 */
	public boolean attackNetwork(Network n);
	
	/** Get the name of the algorithm
	 * 
	 * @return the name of the algorithm
	 */
	public String getName();
	
	/** Get a short description of the algorithm.
	 * 
	 * @return the description of the algorithm
	 */
	public String getDescription();
}
