package org.dalmevia.onr.netattack.network.algorithms;

import java.util.Iterator;
import java.util.Stack;

import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.network.NodeIterator;

/**
 * Kills the live node that lies strictly inside the most shortest-path-tree paths. Every reachable
 * pair is counted once from each end.
 */
public class CentralityAttackAlgorithm implements AttackAlgorithm {
	// scratch stack shared by the graph traversals
	private final Stack temp_node_stack = new Stack();
	public boolean attackNetwork(Network n) {
		// reset the distance and centrality of each node
		Network.Node node = null;
		NodeIterator itr = n.getLiveNodes();
		while(itr.hasNext()) {
			node = itr.next();
			node.distance = Double.POSITIVE_INFINITY;
			node.centrality = 0;
		}
		// After the loop, node holds the last live node. Null means no node is live, so nothing is
		// attacked.
		if(node == null) return true;

		// maxc starts at a live node so that something is killed even if every count stays 0. On a
		// tie, the earlier leader is kept.
		Network.Node maxc = node, s;
		NodeIterator sources = n.getLiveNodes();
		while(sources.hasNext()) {
			s = sources.next();

			// compute shortest path tree at s
			updateShortestPathsTo(s);

			// push the starting point
			temp_node_stack.push(s);
			while(!temp_node_stack.isEmpty()) {
				node = (Network.Node)temp_node_stack.pop();
				if(!node.marked) {
					node.marked = true;
					// Relaxation only ever lowers distance, so it is reset here to get ready for
					// the next source.
					node.distance = Double.POSITIVE_INFINITY;
					
					// count the path through every ancestor on the shortest path tree
					if(node != s) {
						// Only interior nodes of the tree path are counted. Neither s nor node
						// itself is counted.
						for(Network.Node p = node.parent; p != s; p = p.parent) {
							p.centrality++;
							if(p.centrality > maxc.centrality) {
								maxc = p;
							}
						}
					}
					
					NodeIterator iter = node.getLiveConnectedNodes();
					while(iter.hasNext()) {
						temp_node_stack.push(iter.next());
					}
				}
			}
		}

		n.killNode(maxc);
		return false;
	}
	
	/**
	 * Label-correcting search: a node can be pushed several times and is unmarked each time it is
	 * popped. It returns with the shared stack empty, which the caller's traversal relies on.
	 */
	private final void updateShortestPathsTo(Network.Node u) {
		temp_node_stack.push(u);
		u.distance = 0;

		// relax the links until no shorter path is found,
		// pushing every improved node onto temp_node_stack
		while(!temp_node_stack.isEmpty()) {
			Network.Node x = (Network.Node)temp_node_stack.pop();
			x.marked = false;
			Iterator iter = x.getLiveConnections().iterator();
			while (iter.hasNext()) {
				Network.Link c = (Network.Link)iter.next();
				Network.Node y = x.getOtherEnd(c);
				if(x.distance + c.getWeight() < y.distance) {
					y.distance = x.distance + c.getWeight();
					y.parent = x;
					temp_node_stack.push(y);
				}
			}
		}
	}
    public String getName() {
        return "Targeted";
    }
    public String getDescription() {
        return "attacks the node with the largest number of shortest paths going through it";
    }
}
