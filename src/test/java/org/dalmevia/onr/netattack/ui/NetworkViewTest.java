/*
 * Builds a NetworkView holding one attack, two view modes and a 3×3 grid network, then works it
 * through its combo box, doAttack and the Reload button. A separate case paints a NetworkDrawer
 * into an off-screen image and counts dark pixels in the band of the first text row.
 */
package org.dalmevia.onr.netattack.ui;

import static org.dalmevia.onr.TestSupport.comboOffering;
import static org.dalmevia.onr.TestSupport.components;
import static org.dalmevia.onr.TestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.UIManager;

import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.network.algorithms.AttackAlgorithm;
import org.dalmevia.onr.netattack.network.algorithms.CentralityAttackAlgorithm;
import org.dalmevia.onr.netattack.network.algorithms.EmptyAttackAlgorithm;
import org.dalmevia.onr.netattack.network.algorithms.FlowAttackAlgorithm;
import org.dalmevia.onr.netattack.network.algorithms.RandomAttackAlgorithm;
import org.dalmevia.onr.netattack.ui.viewmodes.ClusterSizeViewMode;
import org.dalmevia.onr.netattack.ui.viewmodes.ViewMode;
import org.dalmevia.onr.netattack.ui.viewmodes.VoltageViewMode;
import org.junit.Test;

public class NetworkViewTest {
	/**
	 * Nodes 0-8 in row-major order: first the six horizontal links, then the six vertical ones.
	 */
	private static final String GRID = "0-1 1-2 3-4 4-5 6-7 7-8 0-3 3-6 1-4 4-7 2-5 5-8";
	/**
	 * The view modes are shared by every view these cases build.
	 */
	private static final ViewMode[] VIEW_MODES = { new ClusterSizeViewMode(), new VoltageViewMode() };

	private static NetworkView viewOfGrid(AttackAlgorithm attack) {
		NetworkView view = new NetworkView(new AttackAlgorithm[] { attack }, VIEW_MODES);
		view.setNetworks(Collections.singletonList(network(GRID)));
		return view;
	}

	private static Network shown(NetworkView view) {
		return (Network) view.getNetworks().get(0);
	}

	@Test
	public void viewModeCanBeChosen() {
		NetworkView view = viewOfGrid(new RandomAttackAlgorithm());
		assertNotNull(comboOffering((Container) view.getComponent(), "Voltage & Link Weight"));
	}

	@Test
	public void stepRemovesAttackSizeNodesUnderEachAttackButNone() {
		AttackAlgorithm[] attacks = { new RandomAttackAlgorithm(), new CentralityAttackAlgorithm(),
				new FlowAttackAlgorithm(), new EmptyAttackAlgorithm() };
		// 9 nodes minus 3 for each attack that removes nodes; the empty attack removes none and
		// leaves 9.
		int[] liveAfter = { 6, 6, 6, 9 };
		for (int i = 0; i < attacks.length; i++) {
			NetworkView view = viewOfGrid(attacks[i]);
			view.doAttack(3);
			assertEquals(attacks[i].getName(), liveAfter[i], shown(view).getLiveNodeCount());
		}
	}

	@Test
	public void reloadRestoresTheSelectedNetwork() {
		NetworkView view = viewOfGrid(new RandomAttackAlgorithm());
		view.doAttack(4);
		// Every button labelled "Reload" is clicked; the network is read again from getNetworks
		// afterwards and must have all 9 nodes alive.
		for (Component component : components((Container) view.getComponent()))
			if (component instanceof JButton && "Reload".equals(((JButton) component).getText()))
				((JButton) component).doClick();
		assertEquals(9, shown(view).getLiveNodeCount());
	}

	@Test
	public void panelShowsConnectivityInItsFirstRow() {
		NetworkDrawer drawer = new NetworkDrawer();
		drawer.setNetwork(network(GRID));
		BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The component is given the image's size before painting, so it draws over the full
		// 400×400 area.
		drawer.getComponent().setSize(400, 400);
		drawer.getComponent().paint(g);
		Font label = UIManager.getFont("Label.font");
		// The row height is taken from a bold form of the look and feel's label font; the scan
		// then covers y from 6 up to 6 + rowHeight - 2.
		int rowHeight = g.getFontMetrics(new Font(label.getName(), Font.BOLD, label.getSize())).getHeight();
		g.dispose();

		int dark = 0;
		for (int y = 6; y < 6 + rowHeight - 1; y++)
			for (int x = 0; x < 200; x++)
				if ((image.getRGB(x, y) & 0xff) < 100)
					dark++;
		assertTrue(dark > 20);
	}
}
