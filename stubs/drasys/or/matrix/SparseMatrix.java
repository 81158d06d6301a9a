// Stand-in for OR-Objects (drasys.or), which no registry serves: only what this project calls.
// The entries are kept by commons-math3's sparse matrix.
package drasys.or.matrix;

import org.apache.commons.math3.linear.OpenMapRealMatrix;

public class SparseMatrix implements MatrixI {
	private final OpenMapRealMatrix entries;

	public SparseMatrix(int rows, int columns) {
		entries = new OpenMapRealMatrix(rows, columns);
	}

	public int sizeOfRows() {
		return entries.getRowDimension();
	}

	public int sizeOfColumns() {
		return entries.getColumnDimension();
	}

	public double elementAt(int row, int column) {
		return entries.getEntry(row, column);
	}

	public void setElementAt(int row, int column, double value) {
		entries.setEntry(row, column, value);
	}
}
