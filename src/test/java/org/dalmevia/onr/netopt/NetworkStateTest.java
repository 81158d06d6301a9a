/*
 * Builds NetworkState objects for 100 nodes of mean degree 3 and checks the figures N1, N2, k1 and
 * k2 for each attack type and ratio. It then checks the ReedMolloy networks built from those
 * states. Finally it saves one through the optimizer's FileManager, reached by reflection, and
 * loads it back with the NetAttack loader.
 */
package org.dalmevia.onr.netopt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.dalmevia.onr.TestSupport;
import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.ui.FileManager;
import org.dalmevia.onr.netopt.NetworkOptimizer.NetworkState;
import org.junit.Test;

public class NetworkStateTest {
	private static NetworkState state(int type, double ratio, boolean deterministic) {
		// The same flag is passed for both boolean options.
		return new NetworkState(ratio, 100, 3, type, deterministic, deterministic);
	}

	private static void assertFigures(NetworkState state, int n1, double k1, double k2) {
		assertEquals(n1, state.getN1());
		// N2 must be the rest of the 100 nodes.
		assertEquals(100 - n1, state.getN2());
		assertEquals(k1, state.k1, 1e-9);
		assertEquals(k2, state.k2, 1e-9);
	}

	@Test
	public void figuresOfEachAttackType() {
		// random: 0.7 sqrt(N) = 7 hubs take the links that the degree-1 nodes leave
		assertFigures(state(NetworkState.TYPE_RAND, 0.1, false), 93, 1, (2 * 100 + 7) / 7.0);
		// Targeted: no degree-1 nodes, so k1 is 0 and every node has degree 3.
		assertFigures(state(NetworkState.TYPE_TARG, 0.1, false), 0, 0, 3);
		// random or targeted: one hub of degree (2 k^2 (k-1)^2 / (2k-1))^(1/3) N^(2/3)
		double hub = Math.pow(2 * 9 * 4 / 5.0, 0.3333333) * Math.pow(100, 0.66666);
		// Here the hub is about 2.43 × 21.54 ≈ 52.4. The other 99 nodes then get k1 ≈ 2.50, so
		// (99·k1 + hub)/100 = (300 - hub + hub)/100 = 3 keeps the mean degree.
		assertFigures(state(NetworkState.TYPE_RAND_TARG, 0.1, false), 99, (3 - hub / 100) / 0.99, hub);
	}

	@Test
	public void wavesFollowTheRatioBetweenTheRandomAndTargetedCases() {
		// r = 1.702 f; below the random case's 7 hubs its figures hold
		assertFigures(state(NetworkState.TYPE_RAND_TARG_WAVE, 0.01, false), 93, 1, (2 * 100 + 7) / 7.0);
		// r = 0.1702 gives (1 - r)·100 ≈ 83 degree-1 nodes. With k2 = (2 + r)/r the mean is (1 -
		// r) + (2 + r) = 3.
		double r = 1.702 * 0.1;
		assertFigures(state(NetworkState.TYPE_RAND_TARG_WAVE, 0.1, false), 83, 1, (2 + r) / r);
		// At 0.6, r = 1.02 exceeds 1 and the targeted figures hold.
		assertFigures(state(NetworkState.TYPE_RAND_TARG_WAVE, 0.6, false), 0, 0, 3);
	}

	@Test
	public void reedMolloyKeepsDegreesAndPositionsForEachTypeAndOption() {
		// Every int from TYPE_RAND through TYPE_RAND_TARG_WAVE is used as a type, each with both
		// settings of the flags.
		for (int type = NetworkState.TYPE_RAND; type <= NetworkState.TYPE_RAND_TARG_WAVE; type++) {
			for (boolean deterministic : new boolean[] { false, true }) {
				NetworkNode[] nodes = new ReedMolloy(state(type, 0.1, deterministic)).getResults();
				assertEquals(100, nodes.length);
				for (NetworkNode node : nodes) {
					String where = "type " + type + ", node " + node.getId();
					// A node may end with fewer connections than its assigned degree, but not
					// more, and its position must lie in the unit square.
					assertTrue(where, node.getConnections().size() <= node.getAssignedDegree());
					assertTrue(where, node.getXPosition() >= 0 && node.getXPosition() <= 1);
					assertTrue(where, node.getYPosition() >= 0 && node.getYPosition() <= 1);
				}
			}
		}
	}

	@Test
	public void deterministicN1NodesFillTheHub() {
		// With ratio 0.1 this type makes 99 degree-1 nodes, so index 99 is the hub; in
		// deterministic mode it must get all its assigned links.
		NetworkNode hub = new ReedMolloy(state(NetworkState.TYPE_RAND_TARG, 0.1, true)).getResults()[99];
		assertEquals(hub.getAssignedDegree(), hub.getConnections().size());
	}

	@Test
	public void reedMolloyBuildsTheLargestWavesNetwork() {
		// 10000 nodes of mean degree 20; the check is that construction completes and returns
		// every node.
		NetworkState largest = new NetworkState(0.03, 10000, 20, NetworkState.TYPE_RAND_TARG_WAVE, false, false);
		assertEquals(10000, new ReedMolloy(largest).getResults().length);
	}

	@Test
	public void exportedNetworkLoadsInNetAttack() throws Exception {
		NetworkNode[] nodes = new ReedMolloy(state(NetworkState.TYPE_RAND, 0.1, false)).getResults();
		int ends = 0;
		for (NetworkNode node : nodes)
			ends += node.getConnections().size();
		File exported = TestSupport.file("");
		// save is reached through getDeclaredMethod and setAccessible, and it is invoked with a
		// null target, which works because it is static.
		Method save = org.dalmevia.onr.netopt.FileManager.class.getDeclaredMethod("save", File.class,
				NetworkNode[].class, String.class);
		save.setAccessible(true);
		save.invoke(null, exported, nodes, "exported");

		Network loaded = (Network) FileManager.load(exported).get(0);
		assertEquals(nodes.length, loaded.getNodeCount());
		assertEquals(ends / 2, loaded.getLinkCount());
	}
}
