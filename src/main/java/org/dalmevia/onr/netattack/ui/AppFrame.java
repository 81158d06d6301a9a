/*
 * Wraps the application's main Swing window: the constructor builds a frame with an empty menu
 * bar, callers add menus and a content pane, and show then packs, maximizes and displays it;
 * notifyQuit disposes it.
 */
package org.dalmevia.onr.netattack.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.dalmevia.onr.netattack.NetAttackApplication;

public class AppFrame {

	private final NetAttackApplication app;
	private final JFrame frame;
	
	public AppFrame(NetAttackApplication _app) {
		app = _app;
		frame = new JFrame("Network Attack");
		// The window does not close by itself, so the listener below can pass the close request to
		// app.doQuit.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				app.doQuit();
			}
		});
		
		frame.setJMenuBar(new JMenuBar());
	}
	public final Frame getFrame() {
		return frame;
	}
	
	public final void setContentPane (Container c) {
		frame.setContentPane(c);
	}
	
	public final void notifyQuit() {
		frame.dispose();
	}
	
	public final void addMenu(JMenu m) {
		frame.getJMenuBar().add(m);
	}
	
	public final void show() {
		frame.pack();
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frame.setVisible(true);
	}
}
