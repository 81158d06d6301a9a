/*
 * Starts each application through its main method and polls every AWT frame until one with the
 * expected title is showing. For Network Attack it then looks for a combo box offering "Flow"; for
 * Network Optimizer it looks for a showing text area whose text mentions "nodes of degree".
 */
package org.dalmevia.onr;

import static org.dalmevia.onr.TestSupport.comboOffering;
import static org.dalmevia.onr.TestSupport.components;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JTextArea;

import org.dalmevia.onr.netattack.NetAttackApplication;
import org.dalmevia.onr.netopt.NetworkOptimizer;
import org.junit.Test;

/** Starts each program as its README command does; needs a display (xvfb-run). */
public class StartTest {
	@Test
	public void netAttackOpensItsWindowAfterTheSplash() throws Exception {
		NetAttackApplication.main(new String[0]);
		Frame frame = waitForFrame("Network Attack");
		assertNotNull(frame);
		assertNotNull("the flow attack is offered", comboOffering(frame, "Flow"));
	}

	@Test
	public void networkOptimizerOpensItsWindowAfterTheSplash() throws Exception {
		NetworkOptimizer.main(new String[0]);
		Frame frame = waitForFrame("Network Optimizer");
		assertNotNull(frame);
		boolean figuresShown = false;
		// Every component in the frame is checked, and only one that is showing counts, so a
		// hidden text area with that text does not pass.
		for (Component component : components(frame))
			figuresShown |= component instanceof JTextArea && component.isShowing()
					&& ((JTextArea) component).getText().contains("nodes of degree");
		assertTrue("the figures are shown", figuresShown);
	}

	/**
	 * Polls up to 300 times with a 100 ms sleep, about 30 seconds in all, so a window that shows
	 * after main returns is still found; on timeout it returns null and the caller's assertNotNull
	 * fails.
	 */
	private static Frame waitForFrame(String title) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Frame frame : Frame.getFrames())
				if (frame.isShowing() && title.equals(frame.getTitle()))
					return frame;
			Thread.sleep(100);
		}
		return null;
	}
}
