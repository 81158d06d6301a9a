package org.dalmevia.onr;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;

import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.ui.FileManager;

/** Networks, files and component look-ups for the tests. */
public final class TestSupport {
	private TestSupport() {
	}

	/** A network of live nodes joined by the links written "0-1 1-2 ...". */
	public static Network network(String links) {
		// Sorted by ID, so the Network gets its nodes in ascending ID order, whatever order the
		// links name them in.
		Map<Integer, Network.Node> nodes = new TreeMap<Integer, Network.Node>();
		List<Network.Link> made = new ArrayList<Network.Link>();
		// Pairs must be split by single spaces. An empty string fails on its first pair.
		for (String pair : links.split(" ")) {
			String[] ends = pair.split("-");
			made.add(Network.Link.create(node(nodes, ends[0]), node(nodes, ends[1])));
		}
		return new Network(new ArrayList<Network.Node>(nodes.values()), made, "test");
	}

	/**
	 * Each ID gets one shared Node, so every link naming that ID joins the same object.
	 */
	private static Network.Node node(Map<Integer, Network.Node> nodes, String id) {
		Integer key = Integer.valueOf(id);
		if (!nodes.containsKey(key))
			nodes.put(key, new Network.Node(key));
		return nodes.get(key);
	}

	/** A temporary file holding the given text. */
	public static File file(String text) throws IOException {
		File file = File.createTempFile("netattack", ".txt");
		file.deleteOnExit();
		Writer writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	/** Loads a NetAttack file whose sections after the header are given. */
	public static List load(String networks) throws IOException {
		// The header must match; FileManagerTest checks that any other header is rejected.
		return FileManager.load(file("[header]\nNetAttack1.0File\n" + networks));
	}

	/** Every component below the container. */
	public static List<Component> components(Container container) {
		List<Component> found = new ArrayList<Component>();
		// Parents come before their children, depth first, so the order is stable between calls.
		for (Component child : container.getComponents()) {
			found.add(child);
			if (child instanceof Container)
				found.addAll(components((Container) child));
		}
		return found;
	}

	/** The combo box below the container that offers the item, or null. */
	public static JComboBox comboOffering(Container container, String item) {
		// Returns the first match in components() order. Items are compared with equals, so they
		// must equal the string.
		for (Component component : components(container))
			if (component instanceof JComboBox)
				for (int i = 0; i < ((JComboBox) component).getItemCount(); i++)
					if (item.equals(((JComboBox) component).getItemAt(i)))
						return (JComboBox) component;
		return null;
	}
}
