/*
 * Runs the flow attack's own main and checks that it prints "success", then applies attacks to
 * small networks built from link strings and compares the IDs of the nodes left alive. The cases
 * expect attackNetwork to return false after removing a node and true when it is called on a
 * network with no live node.
 */
package org.dalmevia.onr.netattack.network.algorithms;

import static org.dalmevia.onr.TestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.network.NodeIterator;
import org.junit.Test;

public class AttackAlgorithmsTest {
	@Test
	public void selfCheckPrintsSuccess() {
		// System.out is swapped for a buffer and restored in finally, so a failing main does not
		// leave later output going into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			FlowAttackAlgorithm.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("success"));
	}

	@Test
	public void targetedAttackRemovesTheNodeOnMostShortestPaths() {
		// In the star every path between two leaves runs through hub 2; in the chain 0-4, node 2
		// lies on the most shortest paths. Either way only 2 is removed.
		Network star = network("2-0 2-1 2-3 2-4");
		assertFalse(new CentralityAttackAlgorithm().attackNetwork(star));
		assertEquals("[0, 1, 3, 4]", liveIDs(star));
		Network chain = network("0-1 1-2 2-3 3-4");
		assertFalse(new CentralityAttackAlgorithm().attackNetwork(chain));
		assertEquals("[0, 1, 3, 4]", liveIDs(chain));
	}

	@Test
	public void flowAttackRemovesMiddleNodesAlsoOnceTheNetworkHasFallenApart() {
		// Two separate chains, 0-3-1-2 and 4-7-5-6: the first call removes 1 and the second
		// removes 5 from the other chain.
		Network twoChains = network("0-3 3-1 1-2 4-7 7-5 5-6");
		FlowAttackAlgorithm flow = new FlowAttackAlgorithm();
		assertFalse(flow.attackNetwork(twoChains));
		assertEquals("[0, 2, 3, 4, 5, 6, 7]", liveIDs(twoChains));
		assertFalse(flow.attackNetwork(twoChains));
		assertEquals("[0, 2, 3, 4, 6, 7]", liveIDs(twoChains));
	}

	@Test
	public void flowAttackGoesOnUntilNoLiveNodeIsLeft() {
		// Two pairs: four calls remove one node each, and the fifth call finds no live node and
		// returns true.
		Network pairs = network("0-1 2-3");
		FlowAttackAlgorithm flow = new FlowAttackAlgorithm();
		for (int i = 0; i < 4; i++)
			assertFalse(flow.attackNetwork(pairs));
		assertEquals("[]", liveIDs(pairs));
		assertTrue(flow.attackNetwork(pairs));
	}

	@Test
	public void flowAttackReportsTheVoltagesItGivesTheNetwork() {
		Network grid = network("0-1 1-2 3-4 4-5 6-7 7-8 0-3 3-6 1-4 4-7 2-5 5-8");
		FlowAttackAlgorithm flow = new FlowAttackAlgorithm();
		flow.attackNetwork(grid);
		// The voltage fields the attack sets on the network must equal exactly (delta 0) what the
		// algorithm reports.
		assertTrue(grid.maxVoltage > 0);
		assertEquals(grid.maxVoltage, flow.getMaxVoltage(), 0);
		assertEquals(grid.minVoltage, flow.getMinVoltage(), 0);
	}

	private static String liveIDs(Network network) {
		StringBuilder ids = new StringBuilder();
		for (NodeIterator live = network.getLiveNodes(); live.hasNext();)
			ids.append(ids.length() == 0 ? "" : ", ").append(live.next().getID());
		return "[" + ids + "]";
	}
}
