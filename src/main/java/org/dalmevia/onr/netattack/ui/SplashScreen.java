/*
 * Shows an undecorated window, centered on the screen, that holds the given image with a thin gray
 * border. The first time the image label paints, it queues the startup task on the Swing event
 * thread, and the started flag keeps it from being queued again on later repaints; close disposes
 * the window.
 */
package org.dalmevia.onr.netattack.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SplashScreen
{
	private final JWindow window;
	public SplashScreen(final ImageIcon image, final Runnable startup)
	{
		window = new JWindow();
		{
			final JLabel img = new JLabel(image)
			{
				public void paint(final Graphics g)
				{
					super.paint(g);
					if(!started)
					{
						started = true;
						SwingUtilities.invokeLater(startup);
					}
				}
			};
			img.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
			window.getContentPane().add(img);
		}
		window.pack();
		window.setLocationRelativeTo(null);
		// the first paint of the image schedules the startup task
		window.setVisible(true);
	}
	
	private boolean started = false;
	
	/** Closes the window and releases its resources. */
	public final void close()
	{
		window.dispose();
	}
}
