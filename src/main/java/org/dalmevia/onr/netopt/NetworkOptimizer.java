/*
 * Builds a Swing window where the user picks an attack type and network parameters, turns those
 * values into a NetworkState describing two node groups (n1 nodes of degree k1 and n2 nodes of
 * degree k2), shows the group sizes as text and hands the state to a GraphRedrawer for drawing.
 * main shows a splash screen whose callback sets the look and feel and constructs the frame, and
 * the constructor closes and clears the static splash, so it relies on main having set it. Every
 * radio button, checkbox and spinner, and the Recalculate button, calls updateResults, which
 * rebuilds the state from the current control values. GraphVizComp asks the redrawer for an image
 * of its inner size and paints a busy icon until one is available.
 */
package org.dalmevia.onr.netopt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dalmevia.onr.netattack.ui.SplashScreen;
import org.dalmevia.onr.netattack.util.ScientificFormat;

public class NetworkOptimizer extends JFrame {

  // //////////////////////////////////////////////////
  // LEVEL 0
  // //////////////////////////////////////////////////

  public static void main(String[] args) {
    ImageIcon splashIcon = new ImageIcon(loadResource("splash.png"));
    splash = new SplashScreen(splashIcon, new Runnable() {
      public void run() {
        // set look and feel, then open the main window
        try {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
          e.printStackTrace();
        }
        new NetworkOptimizer();
      }
    });
  }
  private static SplashScreen splash;
  /**
   * Resolves the name against this package's directory on the class path; ClassLoader.getResource
   * returns null when nothing is found.
   */
  public static URL loadResource(String name) {
    return NetworkOptimizer.class.getClassLoader().getResource(
        "org/dalmevia/onr/netopt/" + name);
  }

  // //////////////////////////////////////////////////
  // LEVEL 1
  // //////////////////////////////////////////////////

  // Components:
  private final ButtonGroup typeButtonGroup = new ButtonGroup();
  private final JRadioButton typeRand, typeTarg, typeRandTarg, typeRandTargWave;
  private final JCheckBox highNodesDeterministic, lowNodesDeterministic;
  private final JSpinner numNodes, conPerNode, targRandRatio;
  private final JTextArea results;
  private final Font headLabelFont;
  private final JButton recalculate, export;
  // Other data
  protected final GraphRedrawer redrawer;
  protected final GraphVizComp graphComp;
  private static final String br = "\n";
  protected final ImageIcon busyIcon;

  @SuppressWarnings("serial")
  public NetworkOptimizer() {
    super("Network Optimizer");
    // Init data
    URL busyIconUrl = loadResource("calculating.gif");
    busyIcon = new ImageIcon(busyIconUrl);
    final Font baseFont = UIManager.getFont("Label.font");
    // Headings stand out either way: bold when the base font is plain, otherwise the same style
    // two points larger.
    if (baseFont.isPlain()) {
      headLabelFont = new Font(baseFont.getName(),
          Font.BOLD,
          baseFont.getSize());
    } else {
      headLabelFont = new Font(baseFont.getName(),
          baseFont.getStyle(),
          baseFont.getSize() + 2);
    }
    // Calculation/Results components:
    graphComp = new GraphVizComp();
    // The redrawer must exist before setInitialValues runs, because updateResults ends by passing
    // the state to it.
    redrawer = new GraphRedrawer(graphComp, this);
    ActionListener updateListener = new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        updateResults();
      }
    };
    recalculate = new JButton("Recalculate");
    recalculate.addActionListener(updateListener);
    typeRand = radio("Random");
    typeTarg = radio("Targeted");
    typeRandTarg = radio("Random or Targeted");
    typeRandTargWave = radio("Random & Targeted Waves");
    highNodesDeterministic = new JCheckBox("High Degree Nodes", false);
    lowNodesDeterministic = new JCheckBox("Low Degree Nodes", false);
    highNodesDeterministic.addActionListener(updateListener);
    lowNodesDeterministic.addActionListener(updateListener);
    // All arguments are doubles, so the model holds Double values; updateResults reads them
    // through Number, and intValue truncates the node count.
    numNodes = createSpinner(30, 3, 10000, 1);
    conPerNode = createSpinner(3, 2, 20, 0.1);
    targRandRatio = createSpinner(0.1, 0.001, 1, 0.01);
    results = new JTextArea(3, 20);
    results.setWrapStyleWord(true);
    results.setEditable(false);
    // Other:
    setInitialValues();
    export = new JButton("Export");
    export.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        redrawer.requestNetworkSave();
      }
    });
    // Misc:
    bindQuit();
    layoutComponents();
    showWindow();
    splash.close();
    splash = null;
  }
  private JSpinner createSpinner(double curVal, double min, double max,
      double step) {
    JSpinner out = new JSpinner(new SpinnerNumberModel(curVal, min, max,
        step));
    ((JSpinner.DefaultEditor) out.getEditor()).getTextField().setColumns(3);
    out.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent arg0) {
        updateResults();
      }
    });
    return out;
  }
  private void setInitialValues() {
    typeRand.setSelected(true);
    updateResults();
  }
  private void layoutComponents() {
    // Left half:
    JPanel ctls = new JPanel();
    ctls.setLayout(new BoxLayout(ctls, BoxLayout.Y_AXIS));
    {
      {
        Box p = Box.createHorizontalBox();
        Box p1 = Box.createVerticalBox(), p2 = Box
            .createVerticalBox();
        p1.add(head("Attack Type"));
        p1.add(left(typeRand));
        p1.add(left(typeTarg));
        p2.add(recalculate);
        p2.add(Box.createVerticalGlue());
        p.add(p1);
        p.add(Box.createHorizontalGlue());
        p.add(p2);
        ctls.add(p);
      }
      ctls.add(left(typeRandTarg));
      ctls.add(left(typeRandTargWave));
      ctls.add(head("Network Parameters"));
      ctls.add(ctl(numNodes, "Number of Nodes"));
      ctls.add(ctl(conPerNode, "Avg. Connections per Node"));
      ctls.add(ctl(targRandRatio, "Ratio of Targeted to Random"));
      ctls.add(head("Attempt to Connect Deterministically"));
      ctls.add(left(highNodesDeterministic));
      ctls.add(left(lowNodesDeterministic));
      ctls.add(Box.createVerticalGlue());
      ctls.add(left(export));
    }
    // Left + right
    JPanel rootPanel = new JPanel();
    {
      rootPanel.setLayout(new BorderLayout(0, 0));
      rootPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 12, 12));

      // Graph view on right
      {
        graphComp.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
      }
      
      JPanel leftAndRight = new JPanel(new BorderLayout(0, 0));
      {
        leftAndRight.add(ctls, BorderLayout.NORTH);
        leftAndRight.add(results, BorderLayout.CENTER);
        rootPanel.add(leftAndRight, BorderLayout.WEST);
        rootPanel.add(graphComp, BorderLayout.CENTER);
      }
    }
    // Final layout to super-pane
    getContentPane().setLayout(new BorderLayout(0, 0));
    getContentPane().add(rootPanel);
    // Pressing Enter anywhere in the window triggers Recalculate.
    getRootPane().setDefaultButton(recalculate);
  }
  private final Component head(String txt) {
    JLabel out = new JLabel(txt);
    out.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
    out.setFont(headLabelFont);
    return left(out);
  }
  private final Component left(Component tx) {
    Box b = Box.createHorizontalBox();
    b.add(tx);
    b.add(Box.createHorizontalGlue());
    return b;
  }
  private final Component ctl(Component ctlc, String name) {
    JPanel txt = new JPanel(new FlowLayout(FlowLayout.LEFT));
    txt.add(ctlc);
    txt.add(new JLabel(name));
    txt.add(Box.createHorizontalGlue());
    return txt;
  }
  private final JRadioButton radio(String lab) {
    JRadioButton out = new JRadioButton(lab);
    // The group allows only one selected button, so once typeRand is set, exactly one branch in
    // updateResults matches.
    typeButtonGroup.add(out);
    out.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        updateResults();
      }
    });
    return out;
  }
  private void showWindow() {
    pack();
    setExtendedState(JFrame.MAXIMIZED_BOTH);
    setVisible(true);
  }

  private void bindQuit() {
    // DO_NOTHING_ON_CLOSE hands closing to the listener, so the redrawer is killed before the
    // frame is disposed and the JVM exits.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        redrawer.kill();
        NetworkOptimizer.this.dispose();
        System.exit(0);
      }
    });
  }

  protected void updateResults() {
    final int type;
    if (typeRand.isSelected()) {
      type = NetworkState.TYPE_RAND;
    } else if (typeRandTarg.isSelected()) {
      type = NetworkState.TYPE_RAND_TARG;
    } else if (typeTarg.isSelected()) {
      type = NetworkState.TYPE_TARG;
    } else if (typeRandTargWave.isSelected()) {
      type = NetworkState.TYPE_RAND_TARG_WAVE;
    } else {
      throw new InternalError("no radio selected?");
    }

    // Only the wave branch of NetworkState reads f, so the ratio spinner is enabled only for that
    // type.
    targRandRatio.setEnabled(typeRandTargWave.isSelected());

    final NetworkState state = new NetworkState(
        ((Number) targRandRatio.getValue()).doubleValue(),
        ((Number) numNodes.getValue()).intValue(),
        ((Number) conPerNode.getValue()).doubleValue(),
        type,
        lowNodesDeterministic.isSelected(),
        highNodesDeterministic.isSelected());

    // getN2 is N minus the rounded n1, so the two printed counts always add up to N even when n2
    // is fractional.
    String n1txt = nout(state.getN1()) + " nodes of degree " + nout(state.k1),
        n2txt = nout(state.getN2()) + " nodes of degree " + nout(state.k2), reduced = " ";

    // Example for Random with N = 30: n2 ≈ 3.834 and n1 ≈ 26.166, giving ak2 ≈ 2.834 + 6.824 ≈
    // 9.66, while k2 ≈ 16.65 exceeds it, so the text reports a reduced degree; the state itself is
    // passed on unchanged.
    final double ak2 = state.n2 - 1 + state.n1 / state.n2;
    if (state.k2 > ak2) {
      reduced = "degree reduced to " + nout(ak2);
    }

    results.setText(n1txt + br + n2txt + br + reduced);
    redrawer.updateState(state);
  }

  /**
   * Formatting shortcut.
   */
  private static final String nout(double x) {
    // Pads on the left to at least five characters so that the numbers line up in the text area.
    String xn = ScientificFormat.SHORT_INSTANCE.format(x);
    while (xn.length() < 5) {
      xn = " " + xn;
    }
    return xn;
  }

  /**
   * Immutable description of the two node groups; n1, n2, k1 and k2 may be fractional, and the
   * constructor chooses them so that n1·k1 + n2·k2 equals kav·N.
   */
  static final class NetworkState {
    final double f, r;
    final int N;
    final double kav;
    final boolean n1det, n2det;
    final double n1, n2, k1, k2;
    public static final int TYPE_RAND = 1, TYPE_RAND_TARG = 2, TYPE_TARG = 3,
        TYPE_RAND_TARG_WAVE = 4;
    final int type;

    /**
     * Rounds the fractional n1 to a whole node count; getN2 takes the remainder.
     */
    public final int getN1() {
      return (int) Math.round(n1);
    }

    public final int getN2() {
      return N - getN1();
    }

    public NetworkState(double f, int N, double kav, int type,
        boolean n1det, boolean n2det) {
      // copy variables and initialize r field.
      this.f = f;
      this.N = N;
      this.kav = kav;
      this.type = type;
      this.n1det = n1det;
      this.n2det = n2det;

      double r = Double.NaN;// temp for set
      if (type == NetworkState.TYPE_RAND) {
        // random attacks
        n2 = 0.7 * Math.sqrt(N);
        // Random attacks: n2 = 0.7·√N, and each n1 node has degree 1, so k2 = ((kav−1)·N + n2)/n2
        // keeps the total at n1 + n2·k2 = kav·N.
        n1 = N - n2;
        r = n2 / N;
        k1 = 1;
        k2 = ((kav - 1) * N + n2) / n2;
      } else if (type == NetworkState.TYPE_RAND_TARG) {
        // random or targeted attacks
        r = 1.0 / N;
        n1 = N - 1;
        n2 = 1;
        // Random-or-targeted: a single hub of degree min(nMid·N^0.66666, N−1). Example N = 30, kav
        // = 3: nMid = 14.4^(1/3) ≈ 2.433 and k2h ≈ 23.49 < 29, so the hub has degree 23.49.
        final double nMid = Math.pow(
            2 * Math.pow(this.kav, 2) * Math.pow(this.kav - 1, 2) / (2 * this.kav - 1),
            0.3333333);
        final double k2h = nMid * Math.pow(N, 0.66666);
        // find lowest n2 value in the high region of the potential.
        double lMin;
        if (k2h < n1) {
          lMin = k2h;
        } else {
          lMin = n1;// degree of 1-n2 node is also number of connections
        }
        // Solves (N−1)·kR + lMin = kav·N for the rest; in the example kR = (90 − 23.49)/29 ≈ 2.29.
        double kR = (kav - lMin * (1.0 / N)) / (1 - 1.0 / N);
        k2 = lMin;
        k1 = kR;
      } else if (type == NetworkState.TYPE_TARG) {
        // targeted attack
        n1 = 0;
        // Targeted: group 1 is empty, all N nodes carry the average degree, and r stays NaN.
        n2 = N;
        k1 = 0;
        k2 = kav;
      } else if (type == NetworkState.TYPE_RAND_TARG_WAVE) {
        // Mixed. use optimal ratio if higher than given, else use given.
        r = 1.702 * f;

        final double isThresh = 0.7 * Math.sqrt(N);

        // If r < 1 and r·N is below 0.7·√N, the random-attack split is used; otherwise n2 = r·N
        // with k1 = 1 and k2 = (kav−1+r)/r, which again sums to kav·N. Example f = 0.1, N = 30: r
        // = 0.1702, r·N ≈ 5.11 ≥ 3.83, so k2 ≈ 12.75. When r ≥ 1 the targeted split is used.
        if (r < 1) {
          if (r * N < isThresh) {
            // use very secure ratio
            n2 = isThresh;
            n1 = N - n2;
            r = n2 / N;
            k1 = 1;
            k2 = ((kav - 1) * N + n2) / n2;
          } else {
            // let N states in system be n1 + n2 = N, with n2 = r*N
            k1 = 1;
            k2 = (kav - 1 + r) / r;
            n2 = r * N;
            n1 = N - n2;
          }
        } else {
          // Assume targeted.
          n1 = 0;
          n2 = N;
          k1 = 0;
          k2 = kav;
        }
      } else {
        throw new InternalError("invalid type");
      }
      // r keeps NaN only for the targeted type; in the wave case with r ≥ 1 it holds 1.702·f.
      this.r = r;
    }
  }

  @SuppressWarnings("serial")
  public final class GraphVizComp extends JComponent {
    public GraphVizComp() {
      setOpaque(false);
      setDoubleBuffered(true);
      setPreferredSize(new Dimension(400, 400));
    }

    @Override
    protected void paintComponent(Graphics g) {
      // Insets are subtracted so that the requested image fits the area inside the border, such as
      // the 12-pixel left border set in layoutComponents.
      Dimension size = getSize();
      Insets ins = getInsets();
      size.width -= ins.left + ins.right;
      size.height -= ins.top + ins.bottom;

      // A null image means nothing is ready yet: the area is filled white and the busy icon is
      // centred in it.
      Image img = redrawer.getImage(size);
      if (img == null) {
        g.setColor(Color.WHITE);
        g.fillRect(ins.left, ins.top, size.width, size.height);
        int iconX = (size.width / 2) - (busyIcon.getIconWidth() / 2);
        int iconY = (size.height / 2) - (busyIcon.getIconHeight() / 2);
        int beginAtX = iconX + ins.left;
        int beginAtY = iconY + ins.top;
        busyIcon.paintIcon(this, g, beginAtX, beginAtY);
      } else {
        // The white background fills any transparent pixels of the image.
        g.drawImage(img, ins.left, ins.top, Color.WHITE, this);
      }
    }

    private static final long serialVersionUID = 3258126964383363636L;
  }
}
