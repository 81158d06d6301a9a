/*
 * Display-mode contract: three flags choose which labels are drawn, and getName and toString give
 * its display text.
 */
package org.dalmevia.onr.netattack.ui.viewmodes;

public interface ViewMode {
	public boolean showClusterSizes();
	
	public boolean showVoltages();
	public boolean showLinkWeights();
	
	public abstract String getName();
	public abstract String toString();
}
