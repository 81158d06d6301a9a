/*
 * Writes a network of nodes to a text file that the user picks. saveNetworks starts a thread that
 * shows a save dialog, remembers the chosen file in lastFile, and passes it to save. save writes a
 * [header] section, then a [network] section whose body comes from writeNetwork. writeNetwork
 * lists every node with its position, then each link once. Any write failure is shown to the user
 * in an error dialog.
 */
package org.dalmevia.onr.netopt;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

public class FileManager
{   static { System.out.println("v2"); }
    
    /**
     * Kept across calls so that each dialog starts from the last saved file. It begins as an empty
     * path.
     */
    private static File lastFile = new File("");
    
    private static final String HEADER_10 = "NetAttack1.0File";

    public static void saveNetworks(final Frame parent, 
            final NetworkNode[] network)
    {
        // The save dialog blocks until the user answers. Running it on its own thread lets the
        // caller, such as the redraw loop, return at once.
        new Thread( new Runnable()
        {
            public final void run()
            {
                System.out.println("starting save");
                FileDialog fc = new FileDialog(parent, "Save Network", 
                        FileDialog.SAVE);
                fc.setDirectory(lastFile.getAbsolutePath());
                fc.setName(lastFile.getName());
                fc.setVisible(true);
                
                System.out.println("save done.");
                String s = fc.getFile();
                // A null or empty name means the dialog was cancelled, so nothing is written and
                // lastFile keeps its old value.
                if (s == null || s.length() == 0) return;
                try {
                    // lastFile is set before writing, so even a failed write changes where the
                    // next dialog starts.
                    lastFile = new File(fc.getDirectory(), s);
                    // The bare file name is also used as the network title written after
                    // [network].
                    save(lastFile, network, s);
                }catch(IOException ex) {
                    JOptionPane.showMessageDialog(parent, "The file '" + s + 
                            "' could not be written.", "IO Error", JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    
    private static void save(File f, NetworkNode[] network, String title) throws IOException
    {
            PrintWriter pw = null;
            try {
                pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                // write header
                pw.println("[header]");
                pw.println(HEADER_10);
                pw.println("#created on=" + DateFormat.getDateTimeInstance().format(new Date()));
                pw.println("#created by=" + System.getProperty("user.name"));
                pw.println("#exported from netopt");
                pw.println();
                // write the one network
                pw.println("[network]");
                writeNetwork(pw, network, title);
                // PrintWriter hides its IOExceptions, and checkError reports any of them.
                // Rethrowing one lets saveNetworks show the error dialog.
                if(pw.checkError()) {
                    throw new IOException("writing failed");
                }
                pw.flush();
            }finally {
                // Closing in finally releases the file even when writing throws.
                if (pw != null) pw.close();
            }
    }

    private static void writeNetwork(PrintWriter pw, NetworkNode[] net, String name)
    {
        pw.println(name);
        pw.println("[nodes]");
        // Lines starting with '#' are comments in the output format.
        pw.println("# number of nodes = " + net.length);
        pw.println("# id\tx\ty\t[dead/live]");
        for (int i = 0; i < net.length; i++) {
            NetworkNode node = net[i];
            pw.println(
                    node.getId() + "\t"
                    + node.getXPosition() + "\t"
                    + node.getYPosition() + "\t"
                    + "live");
        }
        pw.println("[links]");
        pw.println("# source id\tdest id\t");
        for (int i = 0; i < net.length; i++) {
            NetworkNode node = net[i];
            int myId = node.getId();
            Set connections = node.getConnections();
            for (Iterator iter = connections.iterator(); iter.hasNext();) {
                NetworkNode connected = (NetworkNode) iter.next();
                int nId = connected.getId();
                // connect adds each link to both nodes' sets, so a link is printed only from its
                // lower-id end. For example, nodes 3 and 7 give the single line "3\t7".
                if (myId < nId) { // unique
                    pw.println(myId + "\t" + nId);
                }
            }
        }
    }
    
}
