package org.dalmevia.onr.netopt;

import java.util.HashSet;
import java.util.Set;

/**
 * A network node whose links are kept symmetric in both nodes' sets by connect.
 */
public class NetworkNode
{
    private double xposition = 0; // x and y normalized from [0,1]
    private double yposition = 0;
    private double theta; // angle value
    private int assignedDegree;
    /**
     * Equals assignedDegree minus connection count, as long as only connect and incAssignedDegree
     * change it.
     */
    public int degreeResidualCount; // residual of assignedDegree
    private final Set<NetworkNode> connections;
    private final int id;
    public int getId() { return id;}
    public int getAssignedDegree() {
        return assignedDegree;
    }

    public NetworkNode(final int id,final int degree)
    {
        super();
        connections = new HashSet<NetworkNode>();
        assignedDegree = degree;
        degreeResidualCount = assignedDegree;
        this.id = id;
    }

    /**
     * increase the number of allowed connections, for a case where
     * this node was disconnected
     */
    public void incAssignedDegree() {
        // Both are raised together so the residual stays consistent.
        assignedDegree++;
        degreeResidualCount++;
    }

    /**
     * @return a Set of {@link NetworkNode}s
     */
    public Set<NetworkNode> getConnections()
    {
        // The live set is returned; changes through it bypass the residual count and the symmetry
        // that connect keeps.
        return connections;
    }

    public final boolean connect(final NetworkNode n)
    {
        if(n == this) return false;
        
        // A link that already exists returns false and leaves the counts unchanged.
        if(!connections.add(n) ) return false;
        n.connections.add(this);
        degreeResidualCount--;
        n.degreeResidualCount--;
        
        // Checked after the link and counts are updated, so when this throws they stay changed.
        if( getConnections().size() > getAssignedDegree() ) {
            throw new IllegalStateException( "too many connections in node " + id );
        }
        if( n.getConnections().size() > n.getAssignedDegree() ) {
            throw new IllegalStateException( "too many connections in node " + n.id );
        }

        return true;
    }
    
    public double getTheta()
    {
        return theta;
    }

    public void setTheta(double d)
    {
        theta = d;
    }
    
    /**
     * x position normalized to the screen size.
     * between [0,1]
     */
    public double getXPosition() {
        return xposition;
    }
    
    public void setPosition( double angle, double radius ) {
        // Centres the circle at (0.5, 0.5). For example, angle 0 with radius 0.4 gives (0.9, 0.5).
        setPosition( angle, radius, 0.5, 0.5 );
    }
    
    /**
     * y position normalized to the screen size.
     * between [0,1]
     */
    public double getYPosition() {
        return yposition;
    }
    
    /**
     * set the node's location. positions must be normalized to [0,1]. For
     * example, use the cycle formula to calculate node location.
     * @param angle angle value in radians
     * @param radius radial value
     * @param edgeXOffset
     * @param edgeYOffset
     */
    public void setPosition( 
            double angle, 
            double radius,
            double edgeXOffset,
            double edgeYOffset ) {
        
        // No clamping: the result stays in [0,1] only if the radius and offsets allow it.
        xposition = radius * Math.cos( angle ) + edgeXOffset;
        yposition = radius * Math.sin( angle ) + edgeYOffset;

    }
    
    private boolean unused = false;
    public final boolean isUnused() {
        return unused;
    }
    
    /**
     * mark this node as a no-longer-used node
     */
    public void markUnused() {
        unused = true;
    }
}
