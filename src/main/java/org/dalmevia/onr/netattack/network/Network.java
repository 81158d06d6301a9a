/*
 * Holds a graph of nodes placed in the unit square and the links between them, with live or dead
 * state, and reads and writes it in a sectioned text format. Links are treated as undirected when
 * finding neighbours. Each node keeps its links in a live set and a dead set, and a link counts as
 * live only while both ends are live. killNode moves a node's links to the dead sets, lowers the
 * live-node count and notifies observers. The ClusterCalculator built in the constructor listens
 * for these notifications and drops its cached clusters, and it uses the public marked and
 * clusterID fields on each node.
 */
package org.dalmevia.onr.netattack.network;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;

import org.dalmevia.onr.netattack.util.SectionReader;

public class Network{


  /**
   * Builds new Node and Link objects with the same IDs, positions, certainty, live flags and
   * weights, so killing nodes in the copy leaves this network unchanged.
   */
  public Network cloneNetwork(){ 
    int nodeCount = nodes.size();
    int linkCount = links.size();
    
    ArrayList newNodes = new ArrayList(nodeCount);
    ArrayList newLinks = new ArrayList(linkCount);
    
    // clone & add nodes
    Map nodesByID = new HashMap(nodeCount);
    for(int i=0;i<nodeCount;++i){
      Node oldNode = (Node)nodes.get(i);
      Node newNode = new Node(oldNode.getID());
      newNode.setPosition(oldNode.getXPosition(),oldNode.getYPosition());
      newNode.setCertainty(oldNode.getCertainty());
      newNode.setLive(oldNode.isLive());
      newNodes.add(newNode);
      nodesByID.put(new Integer(newNode.getID()),newNode);
    }
    
    // add links (must be added after nodes)
    for(int i=0;i<linkCount;++i){
      // Links find their new ends through nodesByID, and Link.create files each link in the live
      // or dead sets from the copied live flags, so nodes must have their flags set before this
      // loop runs.
      Link oldLink = (Link)links.get(i);
      Node newSource = (Node)nodesByID.get(new Integer(oldLink.getSource().getID()));
      Node newDest = (Node)nodesByID.get(new Integer(oldLink.getDestination().getID()));
      Link newLink = Link.create(newSource,newDest);
      newLink.setCertainty(oldLink.getCertainty());
      newLink.setWeight(oldLink.getWeight());
      newLinks.add(newLink);
    }
    
    return new Network(newNodes,newLinks,this.getName());
  }
  
  private double zoom = 1.0;
  
  public double getZoom(){ return zoom; }
  
  public void setZoom( double z ){ 
    zoom = z;
  }
  
  public double maxVoltage;
  public double minVoltage;
 
  public final ClusterCalculator clusters;
  
  public final ClusterCalculator getClusters(){ return clusters; }
                                 
  private final List nodes;
  
  private final List links;
  
  /**
   * True when at least one link has a weight other than the default 1.0; this is computed once in
   * the constructor.
   */
  private boolean linkWeightsValid;
                                                            
//--------------
//  CONSTRUCTORS
//--------------
  public Network( List nodes, List links, String name ){
    // The lists are kept as given, not copied, and later changes to them are not reflected in
    // liveNodeCount or linkWeightsValid.
    this.nodes = nodes;
    this.name = name;
    this.links = links;
    liveNodeCount = 0;
    NodeIterator ni = getLiveNodes();
    while(ni.hasNext()){
      ni.next();
      liveNodeCount++;
    }
    Iterator li = links.iterator();
    linkWeightsValid = false;
    while(li.hasNext()){
      if(((Link)li.next()).getWeight() != 1.0){ 
        linkWeightsValid = true;
        break;
      }
    }
    // Built last; its constructor registers an observer on this network.
    clusters = new ClusterCalculator( this );
  }

//--------
//  NODES
//--------
  public final NodeIterator getLiveNodes(){ return getNodes( true ); }
  public final NodeIterator getAllNodes(){ return getNodes( false ); }
  
  /**
   * The iterator stays one element ahead: next holds the upcoming node or null, and getNext skips
   * dead nodes when requireLiving is set. Calling next past the end calls the underlying
   * iterator's next, which throws NoSuchElementException.
   */
  private final NodeIterator getNodes( final boolean requireLiving ){
    final Iterator i = nodes.iterator();
    return new NodeIterator(){
      Node next = getNext();
      public Node next(){ 
        if( !hasNext() )
          i.next();
        Node ret = next;
        next = getNext();
        return ret;  
      }
      private Node getNext(){
        if( !i.hasNext() )
          return null;
        Node next = (Node)i.next();
        if( requireLiving && !next.isLive() )
          return getNext();
        return next;
      }
      public boolean hasNext(){ 
        if( next != null )
          return true;
        return false;
      }
    };
  }
  
  
  public final Iterator getLinks(){
    return links.iterator();
  }
  
  public int getLinkCount(){
    return links.size();
  }
  
  public int getLiveLinkCount(){
    Iterator linkiterator = getLinks();
    int liveCount = 0;
    while( linkiterator.hasNext() ) { 
      Link lookat =(Link)linkiterator.next();
      if (lookat.isLive()) ++liveCount;
    }
    return liveCount;
  }
  
  /**
   * Probes from a random start and wraps around, so each node is checked once. With 5 nodes and a
   * draw of 0.7 the order is 3, 4, 0, 1, 2. Returns null when the list is empty or no node
   * qualifies.
   */
  public final Node getRandomNode( boolean requireLiving ){
    int size = nodes.size();
    int index = (int)Math.floor( size * Math.random() );
    for( int i = 0; i < size; ++i ){
      Node node = (Node)nodes.get((index + i) % size);
      if( !requireLiving || node.isLive() )
        return node;
    }
    return null;
  }
  
  public int getNodeCount(){ return nodes.size(); }
  
  public boolean linkWeightsValid(){ return linkWeightsValid; }
    
  public final String getName(){ return name; }
  private String name;
  public final void setName( String name ){ this.name = name; }
  
  private int liveNodeCount = 0;
  
  public final int getLiveNodeCount(){ return liveNodeCount; }
  
  /**
   * An already dead node is rejected, so liveNodeCount is never lowered twice for the same node.
   */
  public final void killNode( Node n ){
    if( !n.isLive() )
      throw new IllegalArgumentException( "network.killNode: node already dead" );
    n.setLive( false );
    liveNodeCount--;
    // now move all live links for this node to 'dead' status!
    Iterator i = new ArrayList(n.getLiveConnections()).iterator();
    while( i.hasNext() ){
      Link link = (Link)i.next();
      link.getSource().liveConnections.remove( link );
      link.getDestination().liveConnections.remove( link );
      link.getSource().deadConnections.add( link );
      link.getDestination().deadConnections.add( link );
    }
    // Observers, the ClusterCalculator among them, learn of the change here.
    observable.notifyObservers();
  }
  
  /**
   * Sets the flag on every node through getAllNodes, dead nodes included.
   */
  public final void markLiveNodes( boolean marked ){
    NodeIterator ni = getAllNodes();
    while( ni.hasNext() )
      ni.next().marked = marked;
  }
//--------------  
//  OBSERVABLES
//--------------
  private final Observable observable = new Observable(){
    public final void notifyObservers(){
      // setChanged must come first, because java.util.Observable skips notification otherwise; the
      // network itself is passed as the argument.
      setChanged();
      super.notifyObservers( Network.this );
    }
  };
  
  public final void addObserver( Observer observer ){
    observable.addObserver( observer );
  }
  
  public final void removeObserver( Observer observer ){
    observable.deleteObserver( observer );
  }
  
//-------------
//  NODE CLASS
//-------------
  public static final class Node{
    
    private double xposition = 0.0;
    private double yposition = 0.0;
    
    public final double getXPosition(){ return xposition; }
    public final double getYPosition(){ return yposition; }
    /**
     * Both coordinates must lie in [0,1], and an out-of-range value throws before either
     * coordinate is stored.
     */
    private void setPosition( double x, double y ){ 
      if( x < 0.0 || x > 1.0 )
        throw new IllegalArgumentException( "x must be in [0,1]" );  
      if( y < 0.0 || y > 1.0 )
        throw new IllegalArgumentException( "y must be in [0,1]" );  
      xposition = x;
      yposition = y;
    }
    
    private double certainty = 1.0; 
    
    public final double getCertainty(){ return certainty; }
    
    private void setCertainty( double newCertainty ){ 
      if( newCertainty < 0.0 || newCertainty > 1.0 )
        throw new IllegalArgumentException( "v must be in [0,1]" );  
      certainty = newCertainty;
    }
    
    /**
     * Package-visible so that killNode and Link.create can move links between these sets directly.
     */
    final Set liveConnections = new HashSet();
    
    final Set deadConnections = new HashSet();
    
    /**
     * Read-only views over the sets above, so callers see later moves but cannot change the sets.
     */
    private final Set liveConnectionsPub = Collections.unmodifiableSet(liveConnections);
   
    private final Set deadConnectionsPub = Collections.unmodifiableSet(deadConnections);
    
    public Set getDeadConnections() { return deadConnectionsPub; }
    
    public Set getLiveConnections() { return liveConnectionsPub; }
    
    /**
     * Maps each live link to its far end. Killing this node or a neighbour during the walk changes
     * the underlying HashSet and makes the iterator throw ConcurrentModificationException.
     */
    public final NodeIterator getLiveConnectedNodes(){
      final Iterator i = liveConnections.iterator();
      return new NodeIterator() {
        public Node next(){ return Node.this.getOtherEnd( (Link)i.next() ); }
        public boolean hasNext(){ return i.hasNext();   }
      };
    }
    
    /**
     * Dead links are checked too, so Link.create rejects a second link between the same pair in
     * either direction, even after one end has died.
     */
    public boolean isConnectedTo( Node dst ){
      // check live
      Iterator i = liveConnections.iterator();
      while( i.hasNext() )
        if( getOtherEnd( (Link)i.next() ) == dst )
          return true;
      // now check dead 
      i = deadConnections.iterator();
      while( i.hasNext() )
        if( getOtherEnd( (Link)i.next() ) == dst )
          return true;
      return false;
    }


    public Node getOtherEnd( Link l ){
      if( l.getSource() == this )
        return l.getDestination();
      if( l.getDestination() == this )
        return l.getSource();
      throw new IllegalArgumentException( "link does not connect to/from " + this );
    }
    
    private boolean live = true;
    private final int id;

    public final boolean isLive(){ return live; }
    
    private void setLive( boolean z ){
      live = z;
    }
    
    public final int getID(){ return id; }

    public Node( int id ){
      this.id = id;
    }
    
    public Node parent;
    public double distance;
    public int centrality;
    public int screeny;
    public int screenx;
    /**
     * Visit flag set by ClusterCalculator during its search and cleared through markLiveNodes.
     */
    public boolean marked = false;
    public double voltage = Double.MAX_VALUE;
    public double totalVoltage = Double.MAX_VALUE;
    public int voltageID;
    public Color connectivityColor;
    public Color voltageColor;
    /**
     * Index into ClusterCalculator's size table; it is meaningful only for live nodes after a
     * calculation.
     */
    public int clusterID;
  }
//-------------
//  LINK CLASS
//-------------
  public static final class Link{
    
    private double weight = 1.0;
    
    private double certainty = 1.0;
    
    private final Node source;
    
    public final Node getDestination(){ return dest; }
    
    public final Node getSource(){ return source; }
    
    private final Node dest;
    
    /**
     * Rejects duplicate links in either direction and self-links. It then files the link in both
     * ends' live sets, or in both dead sets, depending on whether both ends are live at this
     * moment.
     */
    public static final Link create( Node src, Node dst ){
      if (src.isConnectedTo(dst)) 
        throw new IllegalArgumentException(
          "nodes " +src.getID()+ " and " +dst.getID()+" are already linked");
      if (src.equals(dst))
        throw new IllegalArgumentException(
          "nodes " +src.getID()+ " and " +dst.getID()+" are already linked");
      Link ret = new Link( src, dst );
      if( ret.isLive() ){
        src.liveConnections.add( ret );
        dst.liveConnections.add( ret );
      } else {
        src.deadConnections.add( ret );
        dst.deadConnections.add( ret );
      }
      return ret;
    }  
        
    public static Link create( Node src, Node dst, float weight ){
      Link ret = create( src, dst );
      ret.setWeight(weight);
      return ret;
    }
                                                             
    private Link( Node source, Node target ){ 
      this.dest = target;
      this.source = source;
    }
  
    public double getWeight(){ return weight; }
    
    private void setWeight( double newWeight ){ weight = newWeight; }
    
    double getCertainty(){ return certainty; }
    
    private void setCertainty( double newCertainty ){ certainty = newCertainty; }
    
    /**
     * A link has no flag of its own; it dies as soon as either end does.
     */
    public boolean isLive(){ 
      if( source.isLive() && dest.isLive() )
        return true;
      return false;
    }
    
  }
    
//----------------  
//  I/O ROUTINES 
//----------------
  public static final Network load( SectionReader reader ) throws IOException {
    // Expects an optional name, then a nodes section, then a links section. All nodes must be read
    // before any links, because links resolve their ends by ID through nodesByID.
    List newNodes = new ArrayList();
    List newLinks = new ArrayList();
    Map nodesByID = new HashMap();
    
    String name = reader.readData();
    // Without a name line the default is used and no section end is consumed.
    if( name == null ){
      name = "Unnamed Network";
    } else {
      reader.endSection();
    }
    
    // read nodes
    reader.nextSection( "nodes" );
    try{
      String line;
      while( (line = reader.readData()) != null ){
        StringTokenizer tok = new StringTokenizer( line );
        Node n = readNode( tok, nodesByID );
        newNodes.add( n );
      }
      // read links
      reader.nextSection( "links" );
      while( (line = reader.readData()) != null ){
        StringTokenizer tok = new StringTokenizer( line );
        Link l = readLink( tok, nodesByID );
        newLinks.add( l );
      }     
    } catch (Exception t) {
      // Any parse failure, such as a bad number, an unknown node ID or a repeated ID, is passed to
      // the reader.
      reader.throwException( t );
    }
    return new Network( newNodes, newLinks, name );
  }
  
  /**
   * Writes the name, then the nodes and links in the same column order that readNode and readLink
   * parse.
   */
  public final void save( PrintWriter writer ){
    writer.println( getName() );
    writer.println( "[nodes]" );
    writeNodes( writer, nodes );
    writer.println( "[links]" );
    writeLinks( writer, links );
  }
  
 
  private static final void writeLinks( PrintWriter pw, List links ){
    pw.println( "# number of link = " + links.size() );
    pw.println( "# source id\tdest id\t(weight)\t(certainty)" ); 
    Iterator i = links.iterator();
    while( i.hasNext() ){
      Link link = (Link)i.next();
      pw.println( link.getSource().getID() + "\t" + link.getDestination().getID() + "\t" + link.getWeight() + "\t" + link.getCertainty());
    }
  }
    
  /**
   * Reads 'source dest [weight [certainty]]'. For '3 7 2.5' it links nodes 3 and 7 with weight 2.5
   * and leaves certainty at 1.0. Both IDs must already have been read as nodes.
   */
  private static final Link readLink( StringTokenizer tok, Map nodesByID ){
    Node source = (Node)nodesByID.get(new Integer(tok.nextToken()));
    Node dest = (Node)nodesByID.get(new Integer(tok.nextToken()));
    if (source == null)
      throw new IllegalArgumentException("unknown source node id" );
    if (dest == null)
      throw new IllegalArgumentException("unknown destination node id" );
    Link link = Link.create(source,dest);
    if (tok.hasMoreTokens())
      link.setWeight(Double.parseDouble(tok.nextToken()));
    if (tok.hasMoreTokens())
      link.setCertainty(Double.parseDouble(tok.nextToken()));
    return link;
  }

  private static final void writeNodes( PrintWriter pw, List nodes ){
    pw.println( "# number of nodes = " + nodes.size() );
    pw.println( "# id\tx\ty\t[dead/live]\t(certainty)" ); 
    Iterator i = nodes.iterator();
    while( i.hasNext() ){
      Node n = (Node)i.next(); 
      pw.println( n.getID() + "\t" + 
                  n.getXPosition() + "\t" + n.getYPosition() + "\t" + 
                  ( n.isLive() ? "live" : "dead" ) + "\t" +
				  n.certainty );
    }  
      
  }
  
  /**
   * Reads 'id x y live|dead [certainty]'. For '12 0.25 0.5 dead' it builds dead node 12 with
   * certainty 1.0. A missing token makes StringTokenizer throw NoSuchElementException.
   */
  private static final Node readNode( StringTokenizer tok, Map nodesByID ){
    String idstr = tok.nextToken();
    int id = Integer.parseInt( idstr );
    Node ret = new Node( id );
    ret.setPosition( Double.parseDouble( tok.nextToken() ),
                     Double.parseDouble( tok.nextToken() ) );
    String live = tok.nextToken();
    if( live.equals( "live" ) )
    	ret.setLive( true );
    else if( live.equals( "dead" ) )
    	ret.setLive( false );
    else
    	throw new IllegalArgumentException( "expected 'live' or 'dead' not " + live );
    if( tok.hasMoreTokens() )
      ret.setCertainty( Double.parseDouble( tok.nextToken() ) );
    // Map.put returns the previous entry, so a non-null result means the ID was already used.
    if( nodesByID.put( new Integer( ret.getID() ), ret ) != null )
      throw new IllegalArgumentException( "repeat id " + ret.getID() );    
    return ret;
  }
  
  
}
