package org.dalmevia.onr.netattack.network.algorithms;

import drasys.or.linear.algebra.Algebra;
import drasys.or.linear.algebra.AlgebraException;
import drasys.or.linear.algebra.AlgebraI;
import drasys.or.matrix.DenseVector;
import drasys.or.matrix.MatrixI;
import drasys.or.matrix.SparseMatrix;
import drasys.or.matrix.VectorI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.dalmevia.onr.netattack.network.Network;
import org.dalmevia.onr.netattack.network.NodeIterator;

/**
 * Treats each link weight as a resistance and drives every connected pair of live nodes at -1 and
 * +1. It sums the voltage this produces at every other node and kills the node with the largest
 * absolute sum.
 */
public class FlowAttackAlgorithm implements AttackAlgorithm {
	private double maxVoltage = 0, minVoltage = 0;

	public boolean attackNetwork(Network n) 
	{
		/************ 1. Compute the voltages "across" the network. *************/
		NodeIterator allNodes = n.getLiveNodes();

		// set the total voltage seen at each node to zero
		while(allNodes.hasNext()) {
			allNodes.next().totalVoltage = 0;
		}

		// iterate across each node
		allNodes = n.getLiveNodes();
		while(allNodes.hasNext()) {
			NodeIterator nodePartners = n.getLiveNodes();
			Network.Node lookat = allNodes.next();

			// set the node pairs for voltage calculations by looking at all nodes
			while(nodePartners.hasNext()) {
				Network.Node partner = nodePartners.next();

				// if looking at the same node, don't do an volt calculation
				// if the nodes aren't connected, don't do as this node will never reach the other
				// if the node with lesser id has seen the pairs voltage, don't do the calculation again
				if(lookat == partner || !n.getClusters().areConnected(lookat, partner) || lookat.getID() > partner.getID())
					continue;

				// give the node pairs an "artificial" voltage
				lookat.voltage = -1;
				partner.voltage = 1;

				// compute all of the voltages across the network
				computeVoltages(n, lookat, partner);

				// sum all the voltages at node being computed so we get a total
				NodeIterator sumNodeVoltages = n.getLiveNodes();
				while(sumNodeVoltages.hasNext()) 
				{
					Network.Node addToSum = sumNodeVoltages.next();
					if(addToSum != lookat && addToSum != partner) 
					{
						// The two driven nodes are left out so that their fixed ±1 never enters
						// their own total.
						addToSum.totalVoltage += addToSum.voltage;
					}
				}

			}
		}

		/************ 2. use voltages to determine the "largest flow node" and kill it *************/
		allNodes = n.getLiveNodes();
		Network.Node max = null, secondMax = null, min = null;
		double tempMaxVoltage = -Double.MAX_VALUE, tempMinVoltage = Double.MAX_VALUE;
		while(allNodes.hasNext()) 
		{
			Network.Node node = allNodes.next();

			// the abs value is used since it is the flow you are looking for
			double tempVoltage = Math.abs(node.totalVoltage);

			// if node has higher maximum flow
			if(tempMaxVoltage < tempVoltage) 
			{
				// kick out the current max node to be second max
				secondMax = max;
				// On ties, the earliest node keeps the lead.
				max = node;
				tempMaxVoltage = tempVoltage;
			}

			// if node has lesser maximum flow
			if(tempMinVoltage >tempVoltage) 
			{
				// record the new minimum flow node
				min = node;
				tempMinVoltage= tempVoltage;
			}
		}
		
		// setup max and min in your network
		if(secondMax != null && min != null)
		{
			// secondMax is the node that held the lead just before max took it. These fields
			// change only if the lead changed at least once.
			n.maxVoltage = maxVoltage = Math.abs(secondMax.totalVoltage);
			n.minVoltage = minVoltage = Math.abs(min.totalVoltage);
		}
		
		// if a max node was found, kill it
		if(max != null) {
			n.killNode(max);
			return false;
		}
		else
			return true;
	}

	/**
	 * Seeded so runs repeat. It builds a four-node chain with random weights in [-50, 50). The
	 * first kill must hit interior node b or c, and three more calls then run on the shrinking
	 * network.
	 */
	public static void main(String[] args) 
	{
		// simple test
		Random random = new Random(450934059);

		for(int i=0; i<10; i++) {
			List nodes = new ArrayList();
			List links = new ArrayList();

			Network.Node a, b, c, d;

			nodes.add(a = new Network.Node(-2));
			nodes.add(b = new Network.Node(32));
			nodes.add(c = new Network.Node(1));
			nodes.add(d = new Network.Node(12));
			links.add(Network.Link.create(a, b, random.nextFloat() * 100 - 50));
			links.add(Network.Link.create(b, c, random.nextFloat() * 100 - 50));
			links.add(Network.Link.create(c, d, random.nextFloat() * 100 - 50));
			Network testNet = new Network(nodes, links, "test");
			FlowAttackAlgorithm testAttacker = new FlowAttackAlgorithm();

			// run it on the network
			testAttacker.attackNetwork(testNet);
			check(!b.isLive() || !c.isLive(), "b||c is dead");

			// run it again on the remaining network
			testAttacker.attackNetwork(testNet);
			testAttacker.attackNetwork(testNet);
			testAttacker.attackNetwork(testNet);
		}

		System.out.println("success");
	}

	private static final void check(boolean condition, String name) {
		if(!condition)
			throw new Error("condition failed: " + name);
	}

	// use matrix multiplication to simplify this algorithm 
	private final void computeVoltages(Network n, Network.Node a, Network.Node b)
	{
		if(a == b)
			throw new IllegalArgumentException("Can't calculate voltages across network if looking at the same node twice!");

		int index = 0;
		int size = n.getLiveNodeCount();

		// if there are two nodes only, they can only be part of this cluster and we've providing the voltage
		if(size == 2)
			return;

		// IMPORTANT STEP
		// assign sequential IDs to the free nodes to index the voltage matrix
		NodeIterator nodeIterator = n.getLiveNodes();
		// Free nodes get voltageID 0..size-3 in iteration order. The solve below assumes
		// getLiveNodes visits the same nodes on every pass.
		while(nodeIterator.hasNext()) 
		{
			Network.Node node = nodeIterator.next();
			if(node != a && node != b) 
			{
				node.voltageID = index;
				if(index >= size - 2)
					throw new UnknownError();// shouldn't ever happen
				index++;
			}
		}

		// start setting up the  B matrices traversing down the tree
		// where Ax = B and we are finding the votlages x
		nodeIterator = n.getLiveNodes();
		double A[][] = new double[size - 2][size - 2];
		double B[] = new double[size - 2];

		while(nodeIterator.hasNext()) 
		{
			Network.Node node = nodeIterator.next();
			index = node.voltageID;

			// skip this node if it is one of the nodes we are looking at 
			if(node == a || node == b)
				continue;

			// a node cut off from the pair carries no current: hold it at zero
			if(!n.getClusters().areConnected(node, a))
			{
				// With B left at 0, this row solves to voltage 0.
				A[index][index] = 1;
				continue;
			}

			// now running through the links of this node
			Iterator connections = node.getLiveConnections().iterator();
			// Kirchhoff's current law at this node: the sum over links of (V_node - V_con)/weight
			// is 0. Example: a at -1 with weight 1 and b at +1 with weight 3 give A = 4/3 and B =
			// -2/3, so the voltage is -0.5.
			while (connections.hasNext()) {
				Network.Link link = (Network.Link)connections.next();
				Network.Node con = node.getOtherEnd(link);
				double weight = link.getWeight();

				// set up the diagonal nodes
				A[index][index] += (1d / weight);

				// fixed-voltage neighbours go to B, the others off the diagonal
				if(con == a || con == b) 
				{
					// Known voltages move to the right-hand side.
					B[index] += (con.voltage / weight);
				}
				else 
				{
					A[index][con.voltageID] += ( (-1d) / weight);
				}
			}

			// next
			index++;
		}


		MatrixI M = convertToMatrix(A);
		M = invertMatrix(M);

		AlgebraI algebra = new Algebra();
		try {
			// Solves x = A⁻¹B, then copies each free node's entry back by its voltageID.
			VectorI V = algebra.multiply(M, convertToVector(B));
			nodeIterator = n.getLiveNodes();
			index = 0;
			while(nodeIterator.hasNext()) 
			{
				Network.Node node = nodeIterator.next();
				// skip this node if it is one of the nodes we are looking at 
				if(node == a || node == b)
					continue;

				// found ID
				node.voltage = V.elementAt(node.voltageID);
			}
		}
		catch(AlgebraException e) 
		{
			System.out.println("Algebra exception when multiplying the two matrices for flow algorithm");
			return;
		}
	}

	private MatrixI convertToMatrix(double[][] convertme)
	{
		// Needs at least one row, because the column count is read from convertme[0].
		MatrixI matrix = new SparseMatrix(convertme.length, convertme[0].length);
		for(int row = 0; row < convertme.length; ++row)
		{
			for(int col = 0; col < convertme[0].length; ++col)
			{
				matrix.setElementAt(row, col, convertme[row][col]);
			}
		}
		return matrix;
	}

	private VectorI convertToVector(double[] convertme)
	{
		return new DenseVector(convertme);
	}

	private MatrixI invertMatrix(MatrixI matrix)
	{
		AlgebraI algebra = new Algebra();
		try {
			return algebra.invert(matrix);
		}
		catch(AlgebraException e) 
		{
			System.out.println("Algebra exception when inverting matrix for flow algorithm");
			return null;
		}

	}

	public String getName() {
		return "Flow";
	}

	public String getDescription() {
		return "attacks the node with the most flow going through it (similar to centrality attack)";
	}
	
	public double getMaxVoltage()
	{
		return maxVoltage;
	}
	
	public double getMinVoltage()
	{
		return minVoltage;
	}
}
