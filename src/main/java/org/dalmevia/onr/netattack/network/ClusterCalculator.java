/*
 * Groups the live nodes of a Network into connected clusters by depth-first search, records each
 * node's cluster ID and each cluster's size, and derives a connectedness ratio. Results are
 * computed on the first query and cached. An observer on the network clears the cache whenever the
 * network notifies a change, such as a node being killed.
 */
package org.dalmevia.onr.netattack.network;

import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

public class ClusterCalculator{

  public ClusterCalculator( Network network ){
    network.addObserver( new Observer(){ 
        public void update( Observable o, Object arg ){
          clustersCalculated = false;
        }
      });
    this.network = network;
  }
  
  private final Network network;                                      
  
  private boolean clustersCalculated = false;
  
  private int[] clusterSizes = new int[0];
  
  /**
   * Every node is unmarked first, and then each unmarked live node seeds a search over live links.
   * Nodes are marked when popped, so a node pushed twice is counted once. Cluster IDs run from 0
   * upward, so clusterSizes needs at most liveNodeCount slots.
   */
  public final void calculateClusters(){
    if( clustersCalculated )
      return;    
    // clear the marks on all nodes
    int liveNodeCount = network.getLiveNodeCount();
    int totalNodeCount = network.getNodeCount();
    network.markLiveNodes( false );
    // start counting
    
    NodeIterator ni = network.getLiveNodes();
    int clusterID = 0;
    
    if( clusterSizes.length < liveNodeCount )
      clusterSizes = new int[ liveNodeCount ];
      double csum = 0;
      
      while( ni.hasNext() ){
        Network.Node node = ni.next();
        if( node.marked )
          continue;
        int clusterSize = 0;
        cluster.push( node );
        while( !cluster.isEmpty() ){
          Network.Node connectedNode = (Network.Node)cluster.pop();
          if( connectedNode.marked )
            continue;
          connectedNode.clusterID = clusterID;
          ++clusterSize;
          connectedNode.marked = true;
          NodeIterator connectedConnectedNodes = connectedNode.getLiveConnectedNodes();
          while( connectedConnectedNodes.hasNext() ){
            Network.Node connectedConnectedNode = connectedConnectedNodes.next();
            cluster.push( connectedConnectedNode );
          }
        } 
        clusterSizes[ clusterID ] = clusterSize;
        // Sums the ordered pairs of connected nodes and divides by all ordered pairs of the whole
        // node count, dead nodes included. With 4 nodes and live clusters of 3 and 1, csum is 6
        // and the ratio is 6/12 = 0.5.
        csum += clusterSize * (clusterSize-1);
        ++clusterID;
      }
      
      if(liveNodeCount > 1)
        connectedness = csum / ( (totalNodeCount-1) * totalNodeCount );
      else 
        connectedness = 0;
      
      
      clustersCalculated = true;
      
  } 
  
  /**
   * Scratch stack reused across calls; it is empty again after each search.
   */
  private final Stack cluster = new Stack();
                                          
  public boolean areConnected( Network.Node nodeA, Network.Node nodeB ){
    if( !nodeA.isLive() || !nodeB.isLive() )
      throw new IllegalArgumentException( "areConnected: One of the nodes is dead!" );
    calculateClusters();
    if( nodeA.clusterID == nodeB.clusterID )
      return true;
    return false;
  }
  
  /**
   * Dead nodes are rejected because their clusterID is left over from an earlier calculation.
   */
  public int getClusterSize( Network.Node n ){
    if( !n.isLive() )
      throw new IllegalArgumentException( "getClusterSize: The given node is dead!" );
    calculateClusters();
    return clusterSizes[ n.clusterID ];
  }
  
  private double connectedness = 0; 
  
  public double getConnectedness(){
    calculateClusters();
    return connectedness;
  }
  
}
