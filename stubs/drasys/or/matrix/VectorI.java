// Stand-in for OR-Objects (drasys.or), which no registry serves: only what this project calls.
package drasys.or.matrix;

public interface VectorI {
	int size();

	double elementAt(int index);
}
