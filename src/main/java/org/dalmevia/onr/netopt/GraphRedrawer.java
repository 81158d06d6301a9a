/*
 * Renders a network state into an off-screen image on a background daemon thread and hands
 * finished images to a component. getImage and updateState are called from other threads, and both
 * go through requestRedraw. requestRedraw clears the current image, sets abortDrawing, aborts any
 * running calculation and wakes the worker. In run, the worker waits for a request, copies the
 * size and state under the monitor, and pauses briefly so bursts of requests merge. It then builds
 * nodes with ReedMolloy, saves them if asked, draws them, and publishes the image only if no newer
 * request arrived.
 */
package org.dalmevia.onr.netopt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;

class GraphRedrawer
{
    /**
     * Below normal priority, so drawing yields to other work.
     */
    private static final int REDRAWER_PRIORITY = Thread.NORM_PRIORITY - 1;
    
    /**
     * Pause in milliseconds after each request before drawing, so a quick series of resizes or
     * updates leads to a single redraw.
     */
    private static final long REDRAW_DELAY = 100;
    
    protected final Component viz;
    private final Frame parent;
    
    public GraphRedrawer(Component panel, Frame parent)
    {
        viz = panel;
        this.parent = parent;
        Thread t = new Thread()
        {
            public void run()
            {
                GraphRedrawer.this.run();
            } 
        };
        // Daemon, so this thread does not keep the JVM running.
        t.setDaemon(true);
        t.setPriority(REDRAWER_PRIORITY);
        t.start();
    }
    
    protected boolean waiting = false;
    protected boolean abortDrawing = false;
    /**
     * A width of -1 means no size has been requested yet, and run skips drawing until getImage
     * supplies one.
     */
    protected Dimension imgSize = new Dimension(-1, -1);
    protected NetworkOptimizer.NetworkState state;
    protected Image img;
    
    protected ReedMolloy calculator;
    
    /**
     * notifies this that the given size is requested
     */
    public synchronized Image getImage(Dimension d)
    {
        if (!imgSize.equals(d)) {
            imgSize = d;
            requestRedraw();
        }
        // Returns null while a redraw is pending. Asking again with an equal size does not start
        // another redraw.
        return img;
    }

    private synchronized void requestRedraw()
    {
        img = null;
        // notify that any drawing can be aborted and a new image is needed
        abortDrawing = true;
        if (calculator != null) calculator.abort();
        // A notify is needed only while the worker is parked in wait. Otherwise the abortDrawing
        // flag alone makes it drop the current pass.
        if (waiting) { // wake the thread
            waiting = false;
            this.notify();
        }
    }

    /**
     * tells that the given {@link NetworkOptimizer.NetworkState} has been modified
     */
    public synchronized void updateState(NetworkOptimizer.NetworkState state)
    {
        this.state = state;
        if (img != null) {
            // The repaint is scheduled only while an image is held, and before requestRedraw
            // clears it.
            viz.repaint();
        }
        requestRedraw();
    }
    
    protected boolean alive = true;

    public final void kill()
    {
        // alive is read only at the top of the worker loop.
        alive = false;
    }
    
    /**
     * Used only for the timed pause, which does not hold this object's monitor, so requests can
     * still arrive during the delay.
     */
    private final Object waitLock = new Object();
    
    protected void run()
    {
        // These locals belong to the worker alone, separate from the published fields of the same
        // names.
        Image img = null;
        Graphics g = null;
        Dimension imgSize = new Dimension(-1, -1);
        while (alive) {
            Dimension d;
            NetworkOptimizer.NetworkState s;
            synchronized (this) {
                    waiting = true;
                    // not interested in images
                    while (waiting && !abortDrawing) {
                        try {
                            this.wait();
                        } catch (InterruptedException ex) {
                            System.err.println("warning:wait interrupted?");
                        }
                    }
                d = this.imgSize;
                s = this.state;
                // Cleared after the copy, so only requests made from here on cancel this pass.
                abortDrawing = false;
            }
            synchronized(waitLock) {
                try {
                    waitLock.wait(REDRAW_DELAY);
                }catch(InterruptedException ex) {
                    System.err.println("warning:delay interrupted?");
                }
            }
            if (!abortDrawing) {
                // no need to sync since other threads don't touch this
                if (!d.equals(imgSize) && img != null) {
                    g.dispose();
                    g = null;
                    img.flush();
                    img = null;
                }
                if (img == null) {
                    if (d.width == -1) {
                        continue; //not ready
                    }
                    img = viz.createImage(d.width, d.height);
                    // Component.createImage returns null when the component cannot display yet.
                    // The pass is dropped and the worker waits again.
                    if (img == null) {
                        System.err.println("warning:could not create image");
                        continue;
                    }
                    imgSize = d;
                    g = img.getGraphics();
                    // if possible, ask for anti-aliasing
                    if (g instanceof Graphics2D) {
                        Graphics2D g2d = (Graphics2D) g;
                        g2d.setStroke(CONNECTION_STROKE);
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                                RenderingHints.VALUE_ANTIALIAS_ON);
                    } else {
                        System.err.println("warning:could not enable anitaliasing");
                    }
                }
                if (abortDrawing) continue;
                //else okay
                g.setColor(BACKGROUND_COLOR);
                g.fillRect(0, 0, imgSize.width, imgSize.height);
                g.setColor(FOREGROUND_COLOR);
                if (abortDrawing) continue;
                
                // create the network
                calculator = new ReedMolloy(s);
                
                NetworkNode[] nodes = calculator.getResults();
                calculator = null;
                if (abortDrawing) continue;

                // always save 1st if applicable
                synchronized(this) {
                    // If a pass is aborted before this point, saveNetwork stays true and the save
                    // happens on a later pass. saveNetworks returns at once, so holding the
                    // monitor here is brief.
                    if (saveNetwork) {
                        FileManager.saveNetworks(parent, nodes);
                        saveNetwork = false;
                    }
                }
                
                drawNetwork(g, imgSize, nodes);

                synchronized(this) {
                    // one more time
                    if (!abortDrawing) {
                        // Later passes draw into this same image. That is harmless because every
                        // new pass follows a request, and each request first sets this field to
                        // null.
                        this.img = img;
                        viz.repaint();
                    }
                }
            }
        } // end main while
    }

    
    private boolean saveNetwork = false;
    
    public final synchronized void requestNetworkSave()
    {
        // The forced redraw makes the save use freshly computed nodes.
        saveNetwork = true;
        requestRedraw();
    }
    
    /**
     * Positions in [0,1] are scaled to pixels: x = 0.25 at width 400 gives 100. Links are drawn
     * before nodes, and an abort returns early. A partly drawn image is never published, because
     * run checks abortDrawing again first.
     */
    private void drawNetwork(final Graphics g, final Dimension imgSize, 
            final NetworkNode[] nodes)
    {
        for (int i = 0; i < nodes.length; i++) {
            NetworkNode n = nodes[i];
            int x = (int) Math.round(n.getXPosition() * imgSize.width);
            int y = (int) Math.round(n.getYPosition() * imgSize.height);
            // draw each node
            Object[] others = n.getConnections().toArray();
            for (int j = 0; j < others.length; j++) {
                if(abortDrawing) {
                    return;
                }
                NetworkNode conN = (NetworkNode) others[j];
                // Each link appears in both nodes' sets, so a link between 7 and 3 is drawn only
                // from node 7.
                if (n.getId() > conN.getId()) {  // only do each connection once
                    int otherX = (int) Math.round(conN.getXPosition() * imgSize.width);
                    int otherY = (int) Math.round(conN.getYPosition() * imgSize.height);
                    // A link is grey if either end is unused.
                    if(n.isUnused() || conN.isUnused()) {
                        drawUnusedConnection(g, x, y, otherX, otherY);
                    } else {
                        drawConnection(g, x, y, otherX, otherY);
                    }
                }
            }
        }
                
        // draw nodes after connections so they don't overlap
        for (int i = 0; i < nodes.length; i++) {
            if(abortDrawing) {
                return;
            }
            int x = (int) Math.round(nodes[i].getXPosition() * imgSize.width);
            int y = (int) Math.round(nodes[i].getYPosition() * imgSize.height);
            if (nodes[i].isUnused()) {
                drawUnusedNode(g, x, y);
            } else {
                drawNode(g, x, y);

            }
        }
 
    }


    /**************************************************************************
     * static drawing constants
     */ 

    private static final Color BACKGROUND_COLOR = Color.WHITE;
    private static final Color FOREGROUND_COLOR = Color.BLUE.darker();
    private static final Color UNUSED_COLOR = Color.GRAY.brighter();

    private static final int DRAW_THICKNESS = 2;
    
    /**
     * Applied only when the graphics object is a Graphics2D.
     */
    private static final Stroke CONNECTION_STROKE = 
        new BasicStroke( DRAW_THICKNESS );
    
    private static final int OUTER_NODE_SIZE = 8;
    /**
     * With OUTER_NODE_SIZE 8, the sizes are 4 for a node's centre, 4 for an unused node and 2 for
     * an unused node's centre.
     */
    private static final int INNER_NODE_SIZE = OUTER_NODE_SIZE / 2;
    private static final int UNUSED_OUTER_NODE_SIZE = OUTER_NODE_SIZE / 2;
    private static final int UNUSED_INNER_NODE_SIZE = UNUSED_OUTER_NODE_SIZE / 2;
             
     private static final void drawNode(Graphics g, int x, int y) {
      // A filled circle with a background-coloured centre, which draws a ring.
      fillOval(g, FOREGROUND_COLOR, OUTER_NODE_SIZE, x, y);
      fillOval(g, BACKGROUND_COLOR, INNER_NODE_SIZE, x, y);
    }

    private static final void drawConnection(Graphics g, int x1, int y1, int x2, int y2) {
      g.setColor( FOREGROUND_COLOR );
      g.drawLine( x1, y1, x2, y2 );
    }

    private static final void drawUnusedNode(Graphics g, int x, int y) {
      fillOval(g, UNUSED_COLOR, UNUSED_OUTER_NODE_SIZE, x, y);
      fillOval(g, BACKGROUND_COLOR, UNUSED_INNER_NODE_SIZE, x, y);
    }

    private static final void fillOval(final Graphics g,
            final Color c, final int s,
            final int x, final int y)
    {
        g.setColor(c);
        // Centres the circle on (x, y): s = 8 at (100, 50) fills the box from (96, 46) to (104,
        // 54).
        g.fillOval(x - s / 2, y - s / 2, s, s);
    }
    
    private static final void drawUnusedConnection(Graphics g, int x1, int y1, int x2, int y2) {
      g.setColor( UNUSED_COLOR );
      g.drawLine( x1, y1, x2, y2 );
    }
}
