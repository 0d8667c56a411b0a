package put.two.to.contest;

import java.io.OutputStream;

/**
 * MP contest - acceptor of solution of one instance (which is a strict subset of the
 * Boolean function described by the problem instance .pla file),
 * passed by call to {@code Solver.solve()} method.
 */
public interface SolutionAcceptor {
    /**
     * Called by a solver when it wants a {@code java.io.OutputStream} for .pla for
     * a found solution.
     *
     * @return {@code java.io.OutputStream} for a found solution.
     * The usual contract is that when a call to any write() method
     * of the returned stream throws {@code IOException} it should not
     * be used any more (so you may mark it like "closed" internally).
     * However, it can still be {@code close()}d without harm.
     * <br>
     * If it is not possible to accept any more solutions
     * this method should return {@code null}.
     */
    OutputStream newSolutionOutputStream();
}
