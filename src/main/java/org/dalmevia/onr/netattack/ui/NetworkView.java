/*
 * Builds a scrollable panel with combo boxes for choosing a network, an attack type and a view
 * mode, plus a reload button, above a NetworkDrawer. It works on clones of the networks it is
 * given, so attacks change only the copies while the originals remain available for reload. The
 * network box lists one name per clone and ends with a "None" entry; an index inside the clone
 * list selects that clone, and any other index clears the drawer. updateSelectedNetwork sends the
 * selected network and view mode to the drawer, and doAttack runs the selected algorithm on
 * whatever the drawer currently shows.
 */
package org.dalmevia.onr.netattack.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.network.algorithms.AttackAlgorithm;
import org.dalmevia.onr.netattack.ui.viewmodes.ViewMode;

/** UI to show one (possibly very large) network, displayed in a scroll pane. */
public class NetworkView
{
	private final AttackAlgorithm[] attackAlgorithms;
	private final ViewMode[] viewModes;

	private final JComponent content;
	private final NetworkDrawer networkDrawer;
	
	/**
	 * The clones that are displayed and attacked, in the same order as the entries in networkBox.
	 */
	private final List networks;
	/**
	 * The lists passed to setNetworks; reload clones them again.
	 */
	private List initialNetworks;
	
    private final JComboBox attackTypeBox, networkBox, viewBox;
    
    private final JComponent contentHolder;
    
	public NetworkView(final AttackAlgorithm[] attackAlgorithms, final ViewMode[] viewModes)
	{
		this.attackAlgorithms = attackAlgorithms;
		this.viewModes = viewModes;
		
		this.networks = new ArrayList();
		
		this.networkDrawer = new NetworkDrawer();
		
		networkBox = new JComboBox();
		viewBox = new JComboBox();
		attackTypeBox = new JComboBox();
		JButton reload = new JButton("Reload");
		// Runs before viewBox is filled, so the first update sees view index -1 and the drawer
		// keeps its default flags.
		setNetworks(Collections.EMPTY_LIST);
		
		
		networkBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                updateSelectedNetwork();
            }
        });

		for(int i = 0; i < viewModes.length; ++i)
		{
		    viewBox.addItem(viewModes[i].getName());
		}
		viewBox.addItemListener(new ItemListener()
		{
		    public void itemStateChanged(ItemEvent e)
		    {
		        updateSelectedNetwork();
		    }
		});
		
        for(int i = 0; i < attackAlgorithms.length; ++i)
        {
            attackTypeBox.addItem(attackAlgorithms[i].getName());
        }
        
        reload.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final int i = networkBox.getSelectedIndex();
                
                // nothing to reload for the "None" entry
                if(i < 0 || i >= initialNetworks.size())
                    return;
                
                Network n = (Network)initialNetworks.get(i);
                // Replaces the attacked copy at the same index with a fresh clone, so the combo
                // box entry still matches.
                n = n.cloneNetwork();
                networks.set(i, n);
                
                networkDrawer.setNetwork(n);
            }
        });
        
        content = new JPanel(new BorderLayout(0, 0));
        
		final JPanel topLeft = new JPanel()
		{
			public Dimension getMinimumSize()
			{
				// The minimum width is capped at 50 so that this bar of controls does not force
				// the scroll pane wider.
				final Dimension size = super.getMinimumSize();
				if(size == null)
					return null;
				
				// don't request all that space... it's too much!
				size.width = Math.min(50, size.width);
				
				return size;
			}
			public Dimension getPreferredSize()
			{
				final Dimension min = getMinimumSize();
				final Dimension pref = super.getPreferredSize();
				if(min == null || pref == null)
					return min;
				
				if(getSize().width != 0)
				{
					System.out.println("pref.width=" + pref.width 
							+ ",  size.width=" + getWidth()
							+ " pref.height=" + pref.height);
					
					// Approximates the wrapped flow layout's height by multiplying by the number
					// of rows: a preferred width of 600 in a 250-wide panel gives ceil(2.4) = 3
					// rows.
					pref.height = (int)(Math.ceil((double)pref.width / getWidth())
							* pref.height);
					
					System.out.println("           ->pref.height=" + pref.height);
				}
				
				pref.width = min.width;
				return pref;
			}
		};

		topLeft.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		
		{
			topLeft.add(new JLabel("Network"));
			topLeft.add(networkBox);
			
			topLeft.add(Box.createHorizontalStrut(4));
			topLeft.add(new JLabel("Attack Type"));
			topLeft.add(attackTypeBox);
			topLeft.add(Box.createHorizontalStrut(4));
			topLeft.add(new JLabel("View"));
			topLeft.add(viewBox);
			topLeft.add(Box.createHorizontalStrut(4));
			topLeft.add(reload);
			
			topLeft.add(Box.createHorizontalGlue());
		}
		
		content.add(topLeft, BorderLayout.NORTH);
		{
			content.add(networkDrawer.getComponent(), BorderLayout.CENTER);
		}
		
		content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		
		contentHolder = new JScrollPane(content, 
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	
	public final List getNetworks()
	{
	    // Returns the live list of clones itself, not a copy.
	    return networks;
	}
	
	/** Allows the user to select one of the networks in networks.
	 * This call will clear any previously-set networks, so it's safe to call from
	 * multiple (input) sets of networks.
	 */
	public final void setNetworks(List networks)
	{
	    // The combo box events fired below come before each clone is added, so they see a short
	    // list and select nothing; the explicit update at the end applies the real selection.
	    this.networks.clear();
	    this.initialNetworks = networks;
	    networkBox.removeAllItems();
	    
	    for(Iterator networkIterator = networks.iterator(); 
	    		networkIterator.hasNext();)
	    {
	        // clone networks, to prevent mucking with originals in UI.
	        Network n = (Network)networkIterator.next();
	        n = n.cloneNetwork();
	        
	        // Each name goes in before its clone, which keeps the box indices and the list indices
	        // aligned.
	        networkBox.addItem(n.getName());
	        this.networks.add(n);
	    }
	    
	    // Always adds a "None" entry, so an empty input list leaves only this entry, which shows
	    // no network.
	    networkBox.addItem("None         ");
	    networkBox.setSelectedIndex(0);
	    
        updateSelectedNetwork();
	}
	
    /**
     * Out-of-range indices map to null: a null network blanks the drawer, while a null view mode
     * leaves the current flags unchanged.
     */
    private void updateSelectedNetwork()
    {
        final int netbox = networkBox.getSelectedIndex();
        final Network n;
        if(netbox >= 0 && netbox < networks.size())
            n = (Network)networks.get(netbox);
        else
            n = null;
        networkDrawer.setNetwork(n);
        
        final int viewmode = viewBox.getSelectedIndex();
        final ViewMode v;
        if(viewmode >= 0 && viewmode < viewModes.length)
            v = viewModes[viewmode];
        else
            v = null;
        networkDrawer.setViewMode(v);
    }
	
	/** Executes an attack of size attackSize, on the currently-selected network.
	 * @param attackSize The number of times to run the selected attack algorithm.
	 * @return true if there is no network, or if the attack algorithm reported
	 * true before all attackSize steps were done.
	 */
	public final boolean doAttack(final int attackSize)
	{
		if(networkDrawer.getNetwork() == null)
			return true;
		
		// An attackSize of zero or less does nothing and returns false; otherwise it stops at the
		// first step for which the algorithm returns true.
		for(int i = 0; i < attackSize; ++i)
		{
			if(attackAlgorithms[attackTypeBox.getSelectedIndex()]
			    .attackNetwork(networkDrawer.getNetwork()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public final JComponent getComponent()
	{
		return contentHolder;
	}
}
