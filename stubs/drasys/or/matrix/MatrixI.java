// Stand-in for OR-Objects (drasys.or), which no registry serves: only what this project calls.
package drasys.or.matrix;

public interface MatrixI {
	int sizeOfRows();

	int sizeOfColumns();

	double elementAt(int row, int column);

	void setElementAt(int row, int column, double value);
}
