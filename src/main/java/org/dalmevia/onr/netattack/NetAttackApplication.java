/*
 * Starts the desktop application. main shows a splash screen whose task installs the system
 * look-and-feel and then builds the application. The constructor places two side-by-side network
 * views under a time control inside the main frame, and then closes the splash. Both views are
 * built from the same attack-algorithm and view-mode instances. Public methods read or replace the
 * networks in each view, expose the frame and menus, run an attack of one size on both views, stop
 * the clock, or quit.
 */
package org.dalmevia.onr.netattack;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import org.dalmevia.onr.netattack.network.algorithms.AttackAlgorithm;
import org.dalmevia.onr.netattack.network.algorithms.CentralityAttackAlgorithm;
import org.dalmevia.onr.netattack.network.algorithms.EmptyAttackAlgorithm;
import org.dalmevia.onr.netattack.network.algorithms.FlowAttackAlgorithm;
import org.dalmevia.onr.netattack.network.algorithms.RandomAttackAlgorithm;
import org.dalmevia.onr.netattack.ui.AppFrame;
import org.dalmevia.onr.netattack.ui.FileManager;
import org.dalmevia.onr.netattack.ui.NetworkView;
import org.dalmevia.onr.netattack.ui.SplashScreen;
import org.dalmevia.onr.netattack.ui.TimeControl;
import org.dalmevia.onr.netattack.ui.viewmodes.ClusterSizeViewMode;
import org.dalmevia.onr.netattack.ui.viewmodes.ViewMode;
import org.dalmevia.onr.netattack.ui.viewmodes.VoltageViewMode;

public class NetAttackApplication {

  /**
   * main sets this and the constructor clears it once the frame is shown, so the constructor
   * relies on main having run first.
   */
  private static SplashScreen splash;
  
  public static void main( String[] args ){ 
    ImageIcon splashimage = new ImageIcon( NetAttackApplication.loadResource("splash.png") );
    // The look-and-feel is set inside the task before the application object is created, so every
    // Swing component built by the constructor uses it.
    splash = new SplashScreen( splashimage, new Runnable() {
        public void run() {
          try {
            String name = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel( name );
          }
          catch( Exception ex ) {
            ex.printStackTrace();
            // not much to do if this fails. 
          }
          new NetAttackApplication();
        }
      });
  }
       
  public final List getNetworksA(){ return networkA.getNetworks(); }                  
  public final List getNetworksB(){ return networkB.getNetworks(); }         
  public final void setNetworksA( List networks ){ networkA.setNetworks( networks ); }        
  public final void setNetworksB( List networks ){ networkB.setNetworks( networks ); }                                              
  public final Frame getFrame(){ return frame.getFrame(); }         
  public final void addMenu( JMenu m ){ frame.addMenu( m ); }
  
  /**
   * Both views receive the same size, so the two panes are attacked in step.
   */
  public final void doAttack( int size ){ 
    networkA.doAttack(size);
    networkB.doAttack(size); 
  }
  
  public final void stopAttack(){
    timeControl.setRunning( false );
  }
  
  /**
   * The time control and the frame are told first, and only then does the JVM exit with status 0.
   */
  public final void doQuit(){
    timeControl.notifyQuit();
    frame.notifyQuit();
    System.exit( 0 );
  }
  
  /**
   * Field initializers run in textual order, so these arrays must stay above networkA and
   * networkB; otherwise the views would receive null.
   */
  private final AttackAlgorithm[] attackAlgorithms = { new RandomAttackAlgorithm(), new CentralityAttackAlgorithm(), new EmptyAttackAlgorithm(), new FlowAttackAlgorithm() };
  
  private final ViewMode[] viewModes = { new ClusterSizeViewMode(), new VoltageViewMode() };
  
  private final NetworkView networkA = new NetworkView(attackAlgorithms, viewModes);
  
  private final NetworkView networkB = new NetworkView(attackAlgorithms, viewModes);
  
  private final TimeControl timeControl = new TimeControl(this);
  
  private final AppFrame frame = new AppFrame(this);
  
  public NetAttackApplication(){
    new FileManager(this);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, networkA.getComponent(), networkB.getComponent());
    split.setOneTouchExpandable(true);
    split.setDividerSize(6); 
    // A resize weight of 0.5 gives extra width to both panes equally.
    split.setResizeWeight(0.5);
    split.setDividerLocation(0.5);
 
    JPanel content = new JPanel();
    content.setLayout( new BorderLayout(0,0) );
    content.setBorder( BorderFactory.createEmptyBorder(6,6,6,6) );
    content.add( timeControl.getContent(), BorderLayout.NORTH );
    content.add( split, BorderLayout.CENTER );
    frame.setContentPane( content );
    frame.show();
    
    // close splash 
    splash.close();
    splash = null;
   }
   
  
  /**
   * Looks the name up under the resources package through the class loader, which returns null
   * when no such resource exists.
   */
  public static URL loadResource( String name ){   
    return NetAttackApplication.class.getClassLoader().getResource("org/dalmevia/onr/netattack/resources/"+name);
 
  }
  
  
}
