/*
 * Paints one network and a statistics panel into a Swing panel, and repaints whenever the network
 * notifies its observers. The panel's paint method fits the network into the largest centered
 * square that the insets leave free, then draws a translucent strip at the top that shows
 * connectivity, dead-node and dead-link counts and a key image. paintNetwork first caches screen
 * coordinates and colors on every node, then draws all links and finally all nodes over their
 * ends, so the two drawing passes depend on that first pass. The view-mode flags pick the
 * coloring, and cluster sizes take priority over voltages when both are set.
 */
package org.dalmevia.onr.netattack.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.dalmevia.onr.netattack.NetAttackApplication;
import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.network.NodeIterator;
import org.dalmevia.onr.netattack.ui.viewmodes.ViewMode;
import org.dalmevia.onr.netattack.util.ScientificFormat;

/** Draws one network. */
public class NetworkDrawer
{
	/**
	 * When null, the panel paints nothing at all; setNetwork keeps the repainter observer attached
	 * only to the network held here.
	 */
	private Network network;

	public final Network getNetwork()
	{
		return network;
	}

	/**
	 * Detaches the repainter from the old network before attaching it to the new one, so changes
	 * to a network that is no longer shown do not trigger repaints; a null argument simply clears
	 * the view.
	 */
	public final void setNetwork(Network network)
	{
		if(this.network != null)
			this.network.removeObserver(repainter);
		
		this.network = network;

		if(network != null)
			network.addObserver(repainter);
		
		component.repaint();
	}

	/**
	 * A null mode is ignored, so the previous flags stay in effect; the new flags apply from the
	 * next repaint.
	 */
	public final void setViewMode(ViewMode mode)
	{
		if(mode == null)
			return;
		
		showVoltages = mode.showVoltages();
		showClusterSizes = mode.showClusterSizes();
		showLinkWeights = mode.showLinkWeights();
	}

	/**
	 * The zoom is stored on the network, and is silently dropped when there is none; the painting
	 * code here never reads it.
	 */
	public final void setZoom(double zoom)
	{
		if(network == null)
			return;
		
		network.setZoom(zoom);
	}

	/** Gets the current zoom level, or 0 if there is no network. */
	public final double getZoom()
	{
		if(network == null)
			return 0;
		
		return network.getZoom();
	}

	/**
	 * One shared instance, so that the same object can later be passed to removeObserver.
	 */
	private final Observer repainter = new Observer()
	{
		public void update(Observable o, Object arg)
		{
			component.repaint();
		}
	};

	/**
	 * Both fonts are bold and are derived from the look-and-feel label font, the small one two
	 * points smaller; the key image is loaded once and reused on every paint.
	 */
	public NetworkDrawer()
	{
		final Font labelFont = UIManager.getFont("Label.font");
		smallFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize() - 2);
		bigFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize());
		
		connectivityKey = new ImageIcon(NetAttackApplication.loadResource("connectivityKey.gif")).getImage();
		
		
		component = new JPanel()
		{
			public final void paintComponent(Graphics g)
			{
				if(network == null)
					return;
				
				final Dimension size = getSize();
				{
					final Insets insets = getInsets();
					size.width -= (insets.left + insets.right);
					size.height -= (insets.top + insets.bottom);
					int x = insets.left;
					int y = insets.top;
					
					// Paints through a child graphics clipped to the inset area, with its origin
					// at that area's corner; it is disposed at the end so the caller's graphics is
					// left untouched.
					g = g.create(x, y, size.width, size.height);

					final Graphics2D g2 = (Graphics2D)g;
					
					// blank it out
					g2.setColor(Color.WHITE);
					g2.fillRect(0, 0, getSize().width, getSize().height);
					
					g2.setStroke(CONNECTION_STROKE);
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					
					// The network is drawn in a square of side w, centered in the free area; for
					// 300x200 this gives w=200, shifted by x=50 and y=0.
					final int w = Math.min(size.width, size.height);
					x += ((size.width - w) / 2);
					y += ((size.height - w) / 2);
					g.translate(x, y);
					
					g2.setFont(smallFont);
					paintNetwork(g2, new Dimension(w, w));
					
					// Undoes the centering so the statistics strip is drawn at the top-left of the
					// inset area, over the network.
					g.translate(-x, -y);
				}
				
				g.setFont(bigFont);
				paintCalculations((Graphics2D)g, new Dimension(size));
				
				g.dispose();
			}
		};
		component.setOpaque(false);
		component.setBackground(Color.WHITE);
		{
			// The component may grow up to 2000 pixels on each side and shrink down to 100.
			final int maxSize = 2000;
			component.setMinimumSize(new Dimension(100, 100));
			component.setPreferredSize(new Dimension(150, 150));
			component.setMaximumSize(new Dimension(maxSize, maxSize));
		}
	}

	public JComponent getComponent()
	{
		return component;
	}


	private final Font smallFont;
	private final Font bigFont;
	private final JComponent component;

	private static final String CONNECTEDNESS_LABEL = "Connectivity:";
	private static final String DEAD_NODES_LABEL = "Dead Nodes:";
	private static final String DEAD_LINKS_LABEL = "Dead Links:";

	private static final int CALC_BORDER = 6;
	
	private static final Color CALC_BACKGROUND = new Color(0.9f, 0.9f, 0.9f, 0.9f);
	private static final Color CALC_FORGROUND = new Color(0, 0, 0);
	
	
	private final Image connectivityKey;
	/**
	 * Draws a strip across the full width; it is tall enough for two text rows or the key image,
	 * whichever is larger, plus a border. With a text height of 15 and a key 20 high, the height
	 * is max(30, 20) + 12 = 42. The size argument is changed in place.
	 */
	private void paintCalculations(final Graphics2D g, final Dimension size)
	{
		final FontMetrics fm = g.getFontMetrics();
		
		// The first column's values start after the wider of the two first-column labels plus a
		// border gap.
		final int firstColWidth = CALC_BORDER + Math.max(
				fm.stringWidth(CONNECTEDNESS_LABEL), 
				fm.stringWidth(DEAD_NODES_LABEL));
		final int textHeight = fm.getHeight();
		final int baseline = fm.getDescent();
		
		// go tall enough for both the key string, and the key image
		size.height = Math.max(textHeight * 2, connectivityKey.getHeight(component));
		// then add space for the border.
		size.height += (2 * CALC_BORDER);
		
		
		final String connectivity = ScientificFormat.LONG_INSTANCE.format(network.getClusters().getConnectedness());
		final String deadNodes = new StringBuffer()
			.append(Integer.toString(network.getNodeCount() - network.getLiveNodeCount()))
			.append(" of ")
			.append(network.getNodeCount())
			.toString();
		final String deadLinks  = new StringBuffer()
			.append(Integer.toString(network.getLinkCount() - network.getLiveLinkCount()))
			.append(" of ")
			.append(network.getLinkCount())
			.toString();
		final int secondColWidth = CALC_BORDER + fm.stringWidth(DEAD_LINKS_LABEL);
		// The second column starts past the wider of the two first-column values, so the
		// dead-links text never overlaps them.
		final int secondColOffset = firstColWidth
			+ CALC_BORDER
			+ Math.max(fm.stringWidth(connectivity), fm.stringWidth(deadNodes));
		
		
		g.setColor(CALC_BACKGROUND);
		// The background has an alpha of 0.9, so the network behind it stays faintly visible.
		g.fillRect(0, 0, size.width, size.height);
		
		g.translate(CALC_BORDER, CALC_BORDER);
		size.width -= (2 * CALC_BORDER);
		size.height -= (2 * CALC_BORDER);
		
		g.setColor(CALC_FORGROUND);
		
		g.drawString(CONNECTEDNESS_LABEL, 0,       textHeight - baseline);
		g.drawString(connectivity,        firstColWidth, textHeight - baseline);
		
		g.drawString(DEAD_NODES_LABEL, 0,       textHeight * 2 - baseline);
		g.drawString(deadNodes,        firstColWidth, textHeight * 2 - baseline);
		
		g.drawString(DEAD_LINKS_LABEL, secondColOffset, textHeight * 2 - baseline);
		g.drawString(deadLinks, 
				secondColOffset + secondColWidth, 
				textHeight * 2 - baseline);
		
		// The key is right-aligned inside the border, at the top of the strip.
		g.drawImage(connectivityKey, 
				size.width - connectivityKey.getWidth(component), 0, 
				component);
		
		// restore the transformation
		g.translate(-CALC_BORDER, -CALC_BORDER);
	}

	// initial display settings; replaced by setViewMode()
	private boolean showClusterSizes = true;
	private boolean showLinkWeights = true;
	private boolean showVoltages = false;

	/**
	 * The node pass must run first, because both drawing loops read the screenx, screeny and color
	 * fields that it stores on each node.
	 */
	private void paintNetwork(final Graphics2D g, final Dimension size)
	{
		// Weights are drawn only if the view mode asks for them and the network reports them as
		// valid.
		final boolean showLinkWeights = this.showLinkWeights
			&& network.linkWeightsValid();
		

		{
			// first, calculate the coordinates of each node, once, up front.
			NodeIterator nodes = network.getAllNodes();
			final float nodeCount = network.getNodeCount();
			while(nodes.hasNext())
			{
				final Network.Node node = nodes.next();
				// Positions are fractions of the square's side; for example 0.5 at side 200 gives
				// pixel 100.
				node.screenx = (int)Math.round(node.getXPosition() * size.width);
				node.screeny = (int)Math.round(node.getYPosition() * size.height);
				
				// Colors are computed only for live nodes, and only one color kind per paint, with
				// cluster sizes taking priority over voltages.
				if(showClusterSizes && node.isLive())
				{
					final float nodeClusterSize = network.getClusters().getClusterSize(node);
					// The fraction is the share of all nodes in this node's cluster: a cluster of
					// 25 among 100 nodes gives 0.25, a quarter of the way from the isolated color
					// toward the foreground color.
					node.connectivityColor = interpolateColor(
							ISOLATED_COLOR_HSB, FOREGROUND_COLOR_HSB, 
							nodeClusterSize / nodeCount);
				}
				else if(showVoltages && node.isLive())
				{
					// Scales by the network's maximum voltage, so a node at that maximum gets the
					// full foreground color.
					node.voltageColor = interpolateColor(
							ISOLATED_COLOR_HSB, FOREGROUND_COLOR_HSB, 
							(float)(node.totalVoltage / network.maxVoltage));
				}
			}
		}

		Iterator links = network.getLinks();
		// pre-cache these, since we do queries for EVERY LINK
		FontMetrics fm = null;
		// The transform is saved once so it can be restored after each label, because labelLine
		// translates and rotates g.
		AffineTransform transform = null;
		if(showLinkWeights)
		{
			// only needed for drawing the link weights
			fm = g.getFontMetrics();
			transform = g.getTransform();
		}
		while(links.hasNext())
		{
			final Network.Link link = (Network.Link)links.next();
			if(link.isLive())
			{
				if(showClusterSizes)
				{
					// A live link takes its source node's cluster color; dead links are always
					// light gray.
					g.setColor(link.getSource().connectivityColor);
				}
				else if(showVoltages)
				{
					g.setColor(mixColors(
							link.getSource().voltageColor, 
							link.getDestination().voltageColor));
				}
				else
				{
					g.setColor(FOREGROUND_COLOR);
				}
			}
			else
			{
				g.setColor(UNUSED_LINK_COLOR);
			}
			
			// Links are drawn before nodes so that node circles cover the line ends.
			g.drawLine(
					link.getSource().screenx, link.getSource().screeny, 
					link.getDestination().screenx, link.getDestination().screeny);
			
			if(showLinkWeights)
			{
				g.setColor(TEXT_COLOR);
				labelLine(g, fm, weightToString(link.getWeight()),  
					link.getSource().screenx, link.getSource().screeny, 
					link.getDestination().screenx, link.getDestination().screeny);
				g.setTransform(transform);
			}
		}


		NodeIterator nodes = network.getAllNodes();
		while(nodes.hasNext())
		{
			final Network.Node node = nodes.next();
			final int x = node.screenx;
			final int y = node.screeny;

			// A dead node is a dark gray ring: an outer disk with a white disk over its center.
			if(!node.isLive())
			{
				fillOval(g, UNUSED_NODE_COLOR, UNUSED_OUTER_NODE_SIZE, x, y);
				fillOval(g, BACKGROUND_COLOR, UNUSED_INNER_NODE_SIZE, x, y);
			}
			else
			{
				// A voltage node is drawn only when its voltage is neither Double.MAX_VALUE nor
				// Double.MIN_VALUE; otherwise it falls through to the plain foreground color.
				if(showClusterSizes)
				{
					fillOval(g, node.connectivityColor, OUTER_NODE_SIZE, x, y);	
				}
				else if(showVoltages
					&& node.totalVoltage != Double.MAX_VALUE
					&& node.totalVoltage != Double.MIN_VALUE)
				{
					fillOval(g, node.voltageColor, OUTER_NODE_SIZE, x, y);
					g.setColor(TEXT_COLOR);
					String roundedVoltage = Double.toString(node.totalVoltage);
					int decimal = roundedVoltage.indexOf(".");
					try {
						// Keeps at most three digits after the decimal point; with fewer digits,
						// such as "1.5", substring throws and the full string is kept.
						roundedVoltage = roundedVoltage.substring(0, decimal + 4);
					} catch (StringIndexOutOfBoundsException e) {
						// do nothing, it's ok.
					}
					g.drawString(roundedVoltage, x + 5, y + 5);
				}
				else
				{
					fillOval(g, FOREGROUND_COLOR, OUTER_NODE_SIZE, x, y);
				}
				// The white inner disk turns every live node into a colored ring.
				fillOval(g, BACKGROUND_COLOR, INNER_NODE_SIZE, x, y);
			}
		}
	}

	public static final Color TEXT_COLOR = Color.BLACK;
	private static final Color BACKGROUND_COLOR = Color.WHITE;
	
	private static final Color FOREGROUND_COLOR = Color.BLUE.darker();
	/**
	 * Kept in HSB form for interpolateColor.
	 */
	private static final float[] FOREGROUND_COLOR_HSB = toHSB(FOREGROUND_COLOR);
	
	private static final Color UNUSED_LINK_COLOR = Color.GRAY.brighter();
	private static final Color UNUSED_NODE_COLOR = Color.GRAY.darker();
	
	private static final Color ISOLATED_COLOR = Color.RED.darker();
	private static final float[] ISOLATED_COLOR_HSB = toHSB(ISOLATED_COLOR);
	
	
	private static final int DRAW_THICKNESS = 2;
	static final Stroke CONNECTION_STROKE = new BasicStroke(DRAW_THICKNESS);
	
	private static final int OUTER_NODE_SIZE = 8;
	private static final int INNER_NODE_SIZE = 4;

	private static final int UNUSED_OUTER_NODE_SIZE = 8;
	private static final int UNUSED_INNER_NODE_SIZE = 4;

	/**
	 * Shows the weight as a double after ScientificFormat.roundSigFigs with 3 significant figures.
	 */
	public static final String weightToString(final double weight)
	{
		return Double.toString(ScientificFormat.roundSigFigs(weight, 3));
	}

	/**
	 * The radius argument is used as the full width and height, so the circle is centered on (x,
	 * y).
	 */
	private static final void fillOval(final Graphics g, final Color color, 
		final int radius, 
		final int x, final int y)
	{
		g.setColor(color);
		g.fillOval(x - (radius / 2), y - (radius / 2), radius, radius);
	}

	// optimization for interpolateColor
	private static final float[] HSB_TEMP = new float[3];
	
	/**
	 * Blends hue, saturation and brightness linearly in a shared static array to avoid allocating
	 * on each call; a fraction of 0 returns the start color and 1 returns the end color.
	 */
	private static Color interpolateColor(final float[] startHsb, final float[] endHsb, final float fraction)
	{
		for(int i = 0; i < 3; ++i)
		{
			HSB_TEMP[i] = (startHsb[i] * (1 - fraction)) + (endHsb[i] * fraction);
		}

		return Color.getHSBColor(HSB_TEMP[0], HSB_TEMP[1], HSB_TEMP[2]);
	}

	private static final float[] toHSB(final Color color)
	{
		return Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), new float[3]);
	}

	/**
	 * Averages each channel with integer division; for example (200,0,0) and (0,0,101) give
	 * (100,0,50).
	 */
	private static final Color mixColors(final Color first, final Color second)
	{
		final int midred = (first.getRed() + second.getRed()) / 2;
		final int midgreen = (first.getGreen() + second.getGreen()) / 2;
		final int midblue = (first.getBlue() + second.getBlue()) / 2;
		return new Color(midred, midgreen, midblue); 
	}

	/** Draws the string "text" centered along the line formed by
	 * draw(x1src, y1src, x2src, y2src).
	 * @param g
	 * @param fm The font metrics for g.getFont().
	 * @param text
	 * @param x1src
	 * @param y1src
	 * @param x2src
	 * @param y2src
	 */
	private static final void labelLine(final Graphics2D g, final FontMetrics fm, final String text,
		final int x1src, final int y1src,
		final int x2src, final int y2src)
	{
		g.translate(x1src, y1src);
		
		
		// the line's start is now the origin
		final int x2r = x2src - x1src;
		final int y2r = y2src - y1src;
		
		int length = (int)Math.round(Math.sqrt((x2r * x2r) + (y2r * y2r)));
		// atan only returns angles between -π/2 and π/2, so for lines pointing left the rotated x
		// axis points away from the destination.
		double angle = Math.atan((double)y2r / x2r);
		
		if(x2r != 0)
		{
			// normal
			g.rotate(angle);
		}
		else
		{
			// infinite slope!
			if(y2r < 0)
				length = -length;
			// For a vertical line, the x axis is rotated to point down, so a line going up needs a
			// negative length.
			g.rotate(Math.PI / 2);
		}
		
		final int textWidth = fm.stringWidth(text);
		final int textDescent = fm.getDescent();
		// Flipping the length for leftward lines puts the midpoint back between the two ends; a
		// line from (0,0) to (-30,0) gets length -30 and is centered at -15.
		if(x2r < 0)
			length = -length;
		// The text is centered on the midpoint and sits just above the line; g keeps the
		// translation and rotation, which the caller must undo.
		g.drawString(text, length / 2 - (textWidth / 2), -textDescent - 1);
	}
}
