// Stand-in for OR-Objects (drasys.or), which no registry serves: only what this project calls.
package drasys.or.matrix;

public class DenseVector implements VectorI {
	private final double[] elements;

	public DenseVector(double[] elements) {
		this.elements = elements.clone();
	}

	public int size() {
		return elements.length;
	}

	public double elementAt(int index) {
		return elements[index];
	}
}
