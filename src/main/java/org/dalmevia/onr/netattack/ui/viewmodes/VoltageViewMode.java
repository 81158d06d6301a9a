/*
 * Display mode that shows voltages and link weights together and hides cluster sizes; toString
 * returns the same name as getName.
 */
package org.dalmevia.onr.netattack.ui.viewmodes;

public class VoltageViewMode implements ViewMode {
	private String name = "Voltage & Link Weight";

	public boolean showClusterSizes() {
		return false;
	}

	public boolean showVoltages() {
		return true;
	}

	public boolean showLinkWeights() {
		return true;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
