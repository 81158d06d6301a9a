// Stand-in for OR-Objects (drasys.or), which no registry serves: only what this project calls.
package drasys.or.linear.algebra;

import drasys.or.matrix.MatrixI;
import drasys.or.matrix.VectorI;

public interface AlgebraI {
	/** The inverse of a square matrix; a singular one has none and throws. */
	MatrixI invert(MatrixI matrix) throws AlgebraException;

	VectorI multiply(MatrixI matrix, VectorI vector) throws AlgebraException;
}
