// Stand-in for OR-Objects (drasys.or), which no registry serves: only what this project calls.
// The arithmetic is commons-math3's.
package drasys.or.linear.algebra;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

import drasys.or.matrix.DenseVector;
import drasys.or.matrix.MatrixI;
import drasys.or.matrix.SparseMatrix;
import drasys.or.matrix.VectorI;

public class Algebra implements AlgebraI {
	public MatrixI invert(MatrixI matrix) throws AlgebraException {
		if (matrix.sizeOfRows() != matrix.sizeOfColumns())
			throw new AlgebraException("only a square matrix can be inverted");
		DecompositionSolver solver = new LUDecomposition(read(matrix)).getSolver();
		if (!solver.isNonSingular())
			throw new AlgebraException("the matrix is singular");
		RealMatrix inverse = solver.getInverse();
		MatrixI result = new SparseMatrix(inverse.getRowDimension(), inverse.getColumnDimension());
		for (int row = 0; row < inverse.getRowDimension(); row++)
			for (int column = 0; column < inverse.getColumnDimension(); column++)
				result.setElementAt(row, column, inverse.getEntry(row, column));
		return result;
	}

	public VectorI multiply(MatrixI matrix, VectorI vector) throws AlgebraException {
		if (matrix.sizeOfColumns() != vector.size())
			throw new AlgebraException("the matrix has " + matrix.sizeOfColumns()
					+ " columns and the vector " + vector.size() + " elements");
		double[] elements = new double[vector.size()];
		for (int i = 0; i < elements.length; i++)
			elements[i] = vector.elementAt(i);
		return new DenseVector(read(matrix).operate(elements));
	}

	private static RealMatrix read(MatrixI matrix) {
		RealMatrix result = new Array2DRowRealMatrix(matrix.sizeOfRows(), matrix.sizeOfColumns());
		for (int row = 0; row < matrix.sizeOfRows(); row++)
			for (int column = 0; column < matrix.sizeOfColumns(); column++)
				result.setEntry(row, column, matrix.elementAt(row, column));
		return result;
	}
}
