/*
 * Builds the File menu and reads and writes network files. Load and Import open a file dialog,
 * parse the file with load, and store the result in the networks list, which is then given to both
 * the left and right sides before any running attack is stopped. The Save items write either
 * side's current list, or the initial list, with save. The load and save dialogs share lastFile,
 * so each dialog opens where the previous one left off.
 */
package org.dalmevia.onr.netattack.ui;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.dalmevia.onr.netattack.NetAttackApplication;
import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.util.SectionReader;

public class FileManager {
	private final NetAttackApplication app;
	
	/**
	 * The initial networks. Load replaces this list, and Import appends to the same list object
	 * that was already given to both sides.
	 */
	private List networks = new ArrayList();

	/**
	 * The exact first data line of a file's header section; load rejects any file whose header
	 * differs.
	 */
	private static final String HEADER_10 = "NetAttack1.0File";
	
	public FileManager(NetAttackApplication _app) {
		app = _app;
		JMenu fileMenu = new JMenu("File");
		
		JMenuItem load = new JMenuItem("Load");
		load.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				List n = loadNetworks("Load Networks");
				if(n != null){
					networks = n;
					app.setNetworksA(networks);
					app.setNetworksB(networks);
					app.stopAttack();
				}
			}
		});
		fileMenu.add(load);
		
		JMenuItem add = new JMenuItem("Import");
		add.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				List nets = loadNetworks("Load Networks");
				if(nets == null) return;
				// Every accepted name goes into usedNames, so clashes among the imported networks
				// themselves are renamed too.
				Set usedNames = new HashSet();
				for(Iterator i = networks.iterator(); i.hasNext(); )
					usedNames.add(((Network)i.next()).getName());
				
				// rename imported networks whose names are already taken
				for(Iterator i = nets.iterator(); i.hasNext(); ) {
					Network net = (Network)i.next();
					String name = net.getName();
				
					// Retries until the name is free. "Net" becomes "Net (2)"; if that is taken,
					// the number between the last parentheses is parsed and incremented, giving
					// "Net (3)". A name with no number in parentheses, such as "A(x)", gets " (2)"
					// appended.
					while(!usedNames.add(name)) {
						boolean append = false;
						int nstart = name.lastIndexOf('(');
						int nend = name.lastIndexOf(')');
						String nstring;
						if(nstart == -1 || nend == -1 || nstart >= nend) {
							nstring = null;
							append = true;
						}
						else nstring = name.substring(nstart+1, nend);
						
						int n = 1;
						if(!append) try {
							n = Integer.parseInt(nstring);
						} catch(NumberFormatException ex) {
							n = 1;
							append = true;
						}
						
						if(append)
							name = name + " (2)";
						else 
							name = name.substring(0, nstart+1) +(n+1)+name.substring(nend);
					}
					net.setName(name);
				}
				networks.addAll(nets);
				app.setNetworksA(networks);
				app.setNetworksB(networks);
				app.stopAttack();
			}
		});
		fileMenu.add(add);
		
		JMenu save = new JMenu("Save");
		JMenuItem saveA = new JMenuItem("Left Networks");
		JMenuItem saveB = new JMenuItem("Right Networks");
		JMenuItem saveInitial = new JMenuItem("Initial Networks");
		
		saveA.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				saveNetworks(app.getNetworksA());
			}
		});
		
		saveB.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				saveNetworks(app.getNetworksB());
			}
		});
		
		saveInitial.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				saveNetworks(networks);
			}
		});
		
		save.add(saveA);
		save.add(saveB);
		save.add(saveInitial);
		fileMenu.add(save);
		
		JMenuItem quit = new JMenuItem("Quit");
		quit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
				app.doQuit();
			}
		});
		fileMenu.addSeparator();
		fileMenu.add(quit);
		
		app.addMenu(fileMenu);
	}
	
	/**
	 * Expects a header section holding HEADER_10, then parses network sections with Network.load
	 * until nextSection returns false. The reader is closed even when parsing throws.
	 */
	public static final List load(File f) throws IOException {
		SectionReader reader = null;
		List ret = new ArrayList();
		
		try {
			reader = new SectionReader(new BufferedReader(new FileReader(f)));
			reader.nextSection("header");
			String header = reader.readData();
			if(!header.equals(HEADER_10))
				throw new IOException("unexpected header: "+header+" should be '"+HEADER_10+"'");
			reader.endSection();
			
			while(reader.nextSection("network")) {
				ret.add(Network.load(reader));
			}

		} finally {
			if(reader != null) reader.close();
		}
		
		return ret;
	}
	
	/**
	 * Writes the header section with its marker and some lines starting with #, then each network
	 * after a blank line and a [network] tag, the layout that load reads back.
	 */
	public static final void save(File f, List networks) throws IOException {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new BufferedWriter(new FileWriter(f)));
			// save header
			writer.println("[header]");
			writer.println(HEADER_10);
			writer.println("#created on="+DateFormat.getDateTimeInstance().format(new Date()));
			writer.println("#created by="+java.lang.System.getProperty("user.name"));
			writer.println("#begin networks");
			writer.println("#network count="+networks.size());
			
			for(int i = 0; i < networks.size(); i++) {
				writer.println();
				writer.println("[network]");
				((Network)networks.get(i)).save(writer);
			}
			
			// PrintWriter does not throw on write failures, so checkError is the only way to
			// detect one here; it also flushes first.
			if(writer.checkError()) throw new IOException("writing failed");
			writer.flush();
		} finally {
			if(writer != null) writer.close();
		}
	}
	
	/**
	 * @param title the title of the dialog
	 * @return the networks that were loaded or null if none was loaded.
	 */	
	private final List loadNetworks(String title) {
		// Returns null when the dialog is cancelled or the file fails to load; on failure an error
		// dialog is shown first.
		FileDialog fd = new FileDialog(app.getFrame(), title, FileDialog.LOAD);
		// lastFile starts as new File(""), whose absolute path is the working directory, so the
		// first dialog opens there.
		fd.setDirectory(lastFile.getAbsolutePath());
		fd.setName(lastFile.getName());
		fd.setVisible(true);
		String f = fd.getFile();
		if(f == null || f.length() == 0)
			return null;

		try {
			// lastFile is updated before loading, so the chosen location is kept even if the load
			// fails.
			lastFile = new File(fd.getDirectory(), f);
			return load(lastFile);
			
		} catch(IOException ex) {
			JOptionPane.showMessageDialog(app.getFrame(), "The file '"+f+"' could not be loaded.", "IO Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return null;
		}
	}
	
	private final void saveNetworks(List networks) {
		FileDialog fd = new FileDialog(app.getFrame(), "Save Network", FileDialog.SAVE);
		fd.setDirectory(lastFile.getAbsolutePath());
		fd.setName(lastFile.getName());
		fd.setVisible(true);
		String f = fd.getFile();
		
		if(f == null || f.length() == 0)
			return;
		
		try {
			lastFile = new File(fd.getDirectory(), f);
			save(lastFile, networks);
	
		} catch(IOException ex) {
			JOptionPane.showMessageDialog(app.getFrame(), "The file '"+f+"' could not be written.", "IO Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}
	
	/**
	 * The file last chosen in either dialog, used as the starting point of the next dialog.
	 */
	File lastFile = new File("");
}
