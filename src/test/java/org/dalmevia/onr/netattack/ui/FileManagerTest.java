/*
 * Writes NetAttack-format text to temporary files, loads it with FileManager and compares networks
 * through a text description: each network's name, every node's ID and state, and every link's
 * ends and weight. It checks that a save followed by a load gives the same description, and that
 * bad input fails with an IOException carrying the expected message.
 */
package org.dalmevia.onr.netattack.ui;

import static org.dalmevia.onr.TestSupport.file;
import static org.dalmevia.onr.TestSupport.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.network.NodeIterator;
import org.junit.Test;

public class FileManagerTest {
	/**
	 * Each network has a name, a [nodes] section of "id x y live|dead" lines and a [links] section
	 * of "source destination [weight]" lines; only link 0 1 gives a weight, 2.5.
	 */
	private static final String TWO_NETWORKS = "[network]\nRing\n[nodes]\n"
			+ "0 0.5 0.1 live\n1 0.9 0.5 live\n2 0.5 0.9 dead\n[links]\n0 1 2.5\n1 2\n2 0\n"
			+ "[network]\nPair\n[nodes]\n0 0.2 0.2 live\n1 0.8 0.8 live\n[links]\n0 1\n";

	@Test
	public void savedNetworksLoadBackTheSame() throws IOException {
		List networks = load(TWO_NETWORKS);
		File saved = file("");
		FileManager.save(saved, networks);
		String again = describe(FileManager.load(saved));
		assertEquals(describe(networks), again);
		// Equal descriptions alone would also pass if the weight were lost on both sides; this
		// checks that 2.5 is kept.
		assertTrue(again, again.contains("0-1 2.5"));
	}

	@Test
	public void loadErrorsAreIOExceptions() {
		String network = "[network]\nA\n[nodes]\n0 0.5 0.5 live\n";
		assertLoadFails("[header]\nSomeOtherFile\n", "unexpected header: SomeOtherFile");
		assertLoadFails("[header]\nNetAttack1.0File\n" + network + "1 0.5 0.5 alive\n", "reading failed at line 7");
		assertLoadFails("[header]\nNetAttack1.0File\n" + network + "[links]\n0 7\n", "reading failed at line 8");
	}

	private static void assertLoadFails(String text, String message) {
		try {
			FileManager.load(file(text));
			fail("loaded " + text);
		} catch (IOException expected) {
			// The tail from " should be" onward is cut off, so only the start of the message is
			// compared.
			assertEquals(message, expected.getMessage().replaceAll(" should be.*", ""));
		}
	}

	private static String describe(List networks) {
		StringBuilder text = new StringBuilder();
		for (Iterator i = networks.iterator(); i.hasNext();) {
			Network network = (Network) i.next();
			text.append(network.getName()).append(':');
			for (NodeIterator nodes = network.getAllNodes(); nodes.hasNext();) {
				Network.Node node = nodes.next();
				text.append(' ').append(node.getID()).append(node.isLive() ? " live" : " dead");
			}
			for (Iterator links = network.getLinks(); links.hasNext();) {
				Network.Link link = (Network.Link) links.next();
				text.append(", ").append(link.getSource().getID()).append('-')
						.append(link.getDestination().getID()).append(' ').append(link.getWeight());
			}
			text.append('\n');
		}
		return text.toString();
	}
}
