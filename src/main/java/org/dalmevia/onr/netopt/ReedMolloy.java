/*
 * Builds a concrete network from a NetworkState in one node array, with the n1 group at indices 0
 * to getN1()−1 followed by the n2 group, each node given a target degree. All the work happens in
 * the constructor: degrees are assigned, edges are wired, then polar positions are set, and the
 * abort flag is checked between phases and inside long loops, leaving a partly built array for
 * getResults. Wiring runs the optional deterministic passes first (greedy n1-to-n2 matching and
 * skip-based rings inside each group), then pairs the remaining residual degree at random. Layout
 * puts degree-1 nodes beside the n2 node they attach to, and n2 nodes on an inner circle or at the
 * centre.
 */
package org.dalmevia.onr.netopt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ReedMolloy {

  private final NetworkNode[] nodes;
  private final NetworkOptimizer.NetworkState state;

  private boolean aborted = false;
  public final void abort() {
    aborted = true;
  }

  public ReedMolloy(NetworkOptimizer.NetworkState s) {
    state = s;
    nodes = new NetworkNode[s.getN1() + s.getN2()];

    assignDegrees(nodes, 0, s.getN1(), s.k1);
    assignDegrees(nodes, s.getN1(), s.getN2(), s.k2);

    if (aborted) {
      return;
    }

    determineConnections();
    if (aborted) {
      return;
    } 
    
    calcPositions();
  }

  public NetworkNode[] getResults() {
    return nodes;
  }

  /**
   * Each node gets floor(kAv), then round(length·fraction) nodes get one more, spaced evenly by
   * carrying the fractional step. Example length 10, kAv 2.3: three increments at step 3.33 land
   * on offsets 0, 3 and 6.
   */
  private static void assignDegrees(NetworkNode[] nodes, int beginIndex,
      int length, double kAv) {
    int k = (int) Math.floor(kAv);
    for (int i = beginIndex; i < beginIndex + length; i++) {
      nodes[i] = new NetworkNode(i, k);
    }
    int numIncrementers = (int) Math.round(length * (kAv - k));
    if (numIncrementers == 0) {
      return;
    }
    double tot = 0;
    final double incrementer = (1.0 * length / numIncrementers);
    int i = beginIndex;
    do {
      int inc = (int) Math.floor(incrementer + tot);
      tot += incrementer - inc;
      nodes[i].incAssignedDegree();
      i += inc;
    } while (i < beginIndex + length);
  }

  /**
   * @return  true iff connections were added between all nodes passed in.
   */
  private static final boolean connectEveryNthNode(NetworkNode[] nodes,
      int beginIndex, int length, int skip, List<NetworkNode> connectionsDest) {
    // Pairs each node with the node skip places ahead, wrapping once within the range, and
    // connects only when both still have residual degree. It returns true when every node already
    // had zero residual at the moment it was checked.
    int completedNodes = 0;

    for (int i = beginIndex; i < beginIndex + length; i++) {
      NetworkNode node = nodes[i];

      int secondIndex = i + skip;
      if (secondIndex >= beginIndex + length) {
        secondIndex -= length;
      }
      NetworkNode secondNode = nodes[secondIndex];
      if (node.degreeResidualCount == 0) {
        completedNodes++;
      } else if (secondNode.degreeResidualCount > 0) {
        if (node.connect(secondNode)) {
          if (connectionsDest != null) {
            connectionsDest.add(node);
            connectionsDest.add(secondNode);
          }
        }
      }
    }
    if (length - completedNodes < 1) {
      return true;
    } else {
      return false;
    }
  }

  private void determineConnections() {

    final int n1 = state.getN1(), n2 = state.getN2();
    // Capacity estimate for the stub list, using each group's rounded-up degree.
    final int maxStubs = n1 * (int) Math.ceil(state.k1) + (int) Math.ceil(state.k2) * state.getN2();

    double k;

    List<NetworkNode> stubs = new ArrayList<NetworkNode>(maxStubs), connections = new ArrayList<NetworkNode>(
        nodes.length);
    
    final ArrayList<NetworkNode> pool = new ArrayList<NetworkNode>(nodes.length);

    // Greedy: Match n2 nodes with n1 nodes
    if (state.n1det && n2 != 0 && n1 != 0) {
      // k is the number of n1 nodes per n2 node, capped at k2; when capped, k2slope = n1/(k·n2) >
      // 1, so consecutive connections skip ahead over n1. Example n1 = 20, n2 = 4, k2 = 3: k = 3
      // and k2slope ≈ 1.667.
      double k2slope, tot = 0;
      k = (double) n1 / n2;

      if (k > state.k2) {
        k = state.k2;
        k2slope = n1/(k*n2); 
      } else {
        k2slope = 1;
      }

      // fraction of a step carried over; starting at half a step spreads
      // round(k * n2) connections, what the n2 nodes' degrees hold
      double n2j = k2slope / 2;
      int inc, n2i = n1, n1i = 0;
      do {//for n1i = begin to n1 exclusive
        // advance pointers, checking residuals
        if (n2i >= nodes.length) {
          // wrap around past the last n2 node
          n2i -= n2;
          System.err.println("had to loop around n2s...");
        }
        NetworkNode n1n = nodes[n1i], n2n = nodes[n2i];
        if (n2n.degreeResidualCount == 0) {// on to next n2 node
          tot -= Math.floor(tot);
          n2i++;
        } else if (n1n.degreeResidualCount == 0) {
          // on to next N1 node, n2 node still needed
          System.err.println("singleton n1 node");
          n1i++;
        } else if (n1n.connect(n2n)) {
          // record the connected n2 node
          connections.add(n2n);
          // use k2 slope for n1's
          inc = (int) Math.floor(k2slope + n2j);// advance and round
          // n1i advances by 1 or 2 with the carried fraction, and each connection adds 1 to tot,
          // so once tot exceeds k the next n2 node is used.
          n2j += k2slope - inc;
          n1i += inc;

          // move on to the next n2 node once k connections were made
          for (tot = tot + 1; tot > k; n2i++, tot -= k) {
          }
        } else {
          System.err.println("unexpected connection failure!!!");
        }
      } while (n1i < n1);
    }

    // Brute Force
    if (state.n1det && n1 != 0) {
      // Tries skips 1, 2, … inside group 1 until every n1 node is full; connections are not
      // recorded here, so these nodes do not seed the random pass.
      boolean b = false;
      int i = 1;
      while (i < n1 && !b) {
        if (aborted) {
          return;
        }
        b = connectEveryNthNode(nodes, 0, n1, i, null);
        i++;
      }
    }

    if (state.n2det && n2 != 0) {
      // Group 2 is first linked as a ring (skip 1), then across (skip n2/2), then with skips
      // alternating outward from n2/2 until every node is full, recording each endpoint in
      // connections.
      connectEveryNthNode(nodes, n1, n2, 1, connections);
      boolean b = connectEveryNthNode(nodes, n1, n2, n2 / 2, connections);

      int i = 1;
      while (i < n2 / 2 && !b) {
        if (aborted) {
          return;
        }
        connectEveryNthNode(nodes, n1, n2, n2 / 2 + i, connections);
        b = connectEveryNthNode(nodes, n1, n2, n2 / 2 - i, connections);
        i++;
      }
    }
    
    // populate stubs
    for (int i = 0; i < nodes.length; i++) {
      NetworkNode n = nodes[i];
      for (int j = 0; j < n.degreeResidualCount; j++) {
        stubs.add(n);
      }
    }

    // Random
    
    while (!stubs.isEmpty()) {
      if (aborted) {
        return;
      }
      boolean firstPicked = true;
      int firstIndex, secondIndex = -1;
      NetworkNode firstNode, secondNode = null;

      // The first endpoint is preferably a node that already has an edge, so new edges attach to
      // existing ones; only if none remain is it drawn from the stubs.
      firstIndex = getRandomNode(connections);
      if (firstIndex == -1) {
        firstIndex = getRandomNode(stubs);
        if (firstIndex == -1) {
          return; // fully constructed
        }
        firstNode = stubs.get(firstIndex);
        firstPicked = false;
      } else {
        firstNode = connections.get(firstIndex);
      }

      do {
        if (aborted) {
          return;
        }
        if (secondIndex != -1) {// skip first iter
          // A candidate that failed to connect is parked in the pool so it is not redrawn this
          // round; the pool is returned to the stubs once a partner is found.
          pool.add(stubs.remove(secondIndex));
        }
        // re-set
        secondIndex = getRandomNode(stubs);
        if (secondIndex == -1) {
          break;// failure
        }
        secondNode = stubs.get(secondIndex);
      } while (!firstNode.connect(secondNode));

      if (secondIndex == -1) {
        // Running out of candidates ends the pass, leaving any leftover residual degree unmatched.
        return;
      } else if (!pool.isEmpty()) {
        stubs.addAll(pool);
        pool.clear();
      }

      // second was chosen.
      stubs.remove(secondNode);
      connections.add(secondNode);

      if (!firstPicked) {
        // first was taken from the stubs list
        if (!stubs.remove(firstNode)) {
          throw new Error("node1! in main");
        }
        connections.add(firstNode);
      }
    }
  }
  private static final Random random = new Random();

  private static int getRandomNode(List<NetworkNode> set) {
    while (!set.isEmpty()) {
      // Scales a uniform draw by the size and clamps it to the last index. Entries with zero
      // residual are removed from the caller's list as they are found, so the lists shrink lazily.
      int i = (int) Math.round(Math.min(random.nextDouble() * set.size(), set.size() - 1));

      if (set.get(i).degreeResidualCount == 0) {
        set.remove(i);
        continue;
      }
      return i;
    }
    return -1;
  }

  // //////////////////////////////////////////////////
  // Graph Calculations
  // //////////////////////////////////////////////////
  private static final double PI2 = 2 * Math.PI, RT2 = Math.sqrt(2),
      N1_RADIUS = 0.4, N2_RADIUS = .2;

  /**
   * Works out to about 0.109, placing the group of unattached nodes around (0.891, 0.109) with a
   * radius of about 0.098.
   */
  private static final double BAD_REG_RADIUS = (0.5 - N1_RADIUS / RT2) / 2;

  private static final double BAD_CENTER_X = 1 - BAD_REG_RADIUS,
      BAD_CENTER_Y = BAD_REG_RADIUS, BAD_RADIUS = BAD_REG_RADIUS * 0.9;

  private void calcPositions() {
    double dTheta, dThetaB;
    dTheta = calcDeltaTheta(state.getN1());
    dThetaB = calcDeltaTheta(state.getN2());

    if (state.k1 == 1) {// assumes connection match up.
      // insert between each pair of degree 1 nodes.
      Set<NetworkNode> attached = new HashSet<NetworkNode>(state.getN1());

      // Each n2 node owns a slot of width dThetaB starting at −dThetaB/2; its degree-1 neighbours
      // sit at steps of dThetaB/(count+1) within it, so three neighbours fall at a quarter, a half
      // and three quarters of the slot.
      double b = -dThetaB / 2;
      for (int i = state.getN1(); i < nodes.length; i++) {
        Set<NetworkNode> preInsertsSet = nodes[i].getConnections();
        ArrayList<NetworkNode> preInserts = new ArrayList<NetworkNode>(
            preInsertsSet.size());
        for (NetworkNode connected : preInsertsSet) {
          if (connected.getAssignedDegree() == 1) {
            preInserts.add(connected);
          }
        }
        NetworkNode[] inserts = preInserts
            .toArray(new NetworkNode[preInserts.size()]);

        double d = dThetaB / (inserts.length + 1), cb = d;
        for (int li = 0; li < inserts.length; li++) {
          // A degree-1 node found under two n2 nodes makes the add fail and stops layout.
          if (!attached.add(inserts[li])) {
            throw new IllegalStateException("k1 node connected twice");
          }
          inserts[li].setPosition(b + cb, N1_RADIUS);
          cb += d;
        }
        b += dThetaB;
      }
      // Group-1 nodes with no n2 neighbour are marked with markUnused and drawn on the small
      // circle, each followed directly by its connected neighbours.
      if (attached.size() < state.getN1()) {// some n1 nodes are not attached to an n2 node
        ArrayList<NetworkNode> unattached = new ArrayList<NetworkNode>();
        for (int i = 0; i < state.getN1(); i++) {
          if (!attached.contains(nodes[i])) {
            unattached.add(nodes[i]);
            nodes[i].markUnused();
          }
        }
        double teta = 0, dT = calcDeltaTheta(unattached.size());
        for (; !unattached.isEmpty();) {
          NetworkNode n = unattached.remove(unattached.size() - 1);
          n.setPosition(teta, BAD_RADIUS, BAD_CENTER_X, BAD_CENTER_Y);
          teta += dT;
          // place connected unused nodes right after this one
          for (NetworkNode m : n.getConnections()) {
            if (unattached.remove(m)) {
              m.setPosition(teta, BAD_RADIUS, BAD_CENTER_X, BAD_CENTER_Y);
            } else {
              throw new IllegalStateException("unused node connected to used node");
            }
            teta += dT;
          }
        }
      }
    } else {// in a circle, connect to peers
      double teta = 0;
      // The angle is incremented before use, so the first node sits at dTheta rather than 0.
      for (int i = 0; i < state.getN1(); i++) {
        if (aborted) {
          return;
        }
        teta += dTheta;
        nodes[i].setPosition(teta, N1_RADIUS);
      }
    }

    // Insert N2 Nodes
    if (state.getN2() == 1) {// exact mid for polar point, singleton
      // A single hub goes to the centre; otherwise n2 node j sits at angle j·dThetaB, the middle
      // of its slot above.
      nodes[state.getN1()].setPosition(0, 0);
    } else {
      double teta = 0;
      for (int i = state.getN1(); i < nodes.length; i++) {
        if (aborted) {
          return;
        }
        nodes[i].setPosition(teta, N2_RADIUS);
        teta += dThetaB;
      }
    }
  }

  private double calcDeltaTheta(int N) {
    // Zero nodes would divide by zero; π is returned instead.
    if (N < 1) {
      return Math.PI;
    } else {
      return PI2 / N;
    }
  }
}
