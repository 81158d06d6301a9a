/*
 * Builds five nodes in two clusters, {0,1,2} and {3,4}, checks each node's cluster size and the
 * connectedness, then kills node 1 and checks the connectedness again.
 */
package org.dalmevia.onr.netattack.network;

import static org.dalmevia.onr.TestSupport.network;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClusterCalculatorTest {
	@Test
	public void clusterSizesAndConnectivityFollowTheAttack() {
		Network network = network("0-1 1-2 3-4");
		NodeIterator nodes = network.getAllNodes();
		int[] sizes = new int[5];
		for (int i = 0; i < sizes.length; i++)
			sizes[i] = network.getClusters().getClusterSize(nodes.next());
		assertEquals("[3, 3, 3, 2, 2]", java.util.Arrays.toString(sizes));
		// The expected value is the sum of s(s-1) over the clusters divided by N(N-1) = 20: 3·2 +
		// 2·1 = 8, giving 0.4.
		assertEquals((3 * 2 + 2 * 1) / 20.0, network.getClusters().getConnectedness(), 1e-12);

		nodes = network.getAllNodes();
		nodes.next();
		// Killing node 1 leaves 0 and 2 apart, so only the pair 3-4 counts: 2/20.
		network.killNode(nodes.next());
		assertEquals(2 / 20.0, network.getClusters().getConnectedness(), 1e-12);
	}
}
