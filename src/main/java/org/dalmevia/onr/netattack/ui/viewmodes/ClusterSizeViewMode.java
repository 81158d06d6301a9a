/*
 * Display mode that shows cluster-size labels and hides voltage and link-weight labels; toString
 * returns the same name as getName.
 */
package org.dalmevia.onr.netattack.ui.viewmodes;

public class ClusterSizeViewMode implements ViewMode{
	private String name = "Cluster Size";

	public boolean showClusterSizes() {
		return true;
	}

	public boolean showVoltages() {
		return false;
	}

	public boolean showLinkWeights() {
		return false;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
