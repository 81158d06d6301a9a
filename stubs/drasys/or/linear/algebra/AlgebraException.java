// Stand-in for OR-Objects (drasys.or), which no registry serves: only what this project calls.
package drasys.or.linear.algebra;

public class AlgebraException extends Exception {
	public AlgebraException(String message) {
		super(message);
	}
}
