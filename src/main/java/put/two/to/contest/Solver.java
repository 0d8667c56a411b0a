package put.two.to.contest;

import java.io.InputStream;

/**
 * MP contest - solver of problem instances.
 */
public class Solver {

    /**
     * Every construction throws, so each attempt in SingleInstanceRunner ends in its catch block
     * and the loop retries until time or solution slots run out.
     */
    public Solver() {
        throw new RuntimeException("Stub code called");
    }

    /**
     * Takes a logic instance description in "PLA" format (see {@code InputStream problemInput}) and executes some solving algorithm.
     * <br>
     * Either ({@code solutionsLimit <= 0}) or ({@code solutionAcceptor.newSolutionOutputStream() == null}) signifies,
     * that there is no point in continuing solving - it will not be possible
     * to return calculated solution or its part.
     * <p>
     * {@code java.io.OutputStream} for a found solution may be obtained from parameter
     * {@code solutionAcceptor}.
     * When the first call to any write() method of newly acquired
     * {@code java.io.OutputStream} throws {@code IOException} it should
     * not be used any more (it is possible
     * that a limit on the size of returned solutions or the time limit is exceeded).
     * <br>
     * There is no obligation to return any solution.
     * <p>
     * If no solution is found - {@code solutionAcceptor.newSolutionOutputStream()}
     * should never be called.
     * <br>
     * If a solution is found - it should be returned starting
     * with a call to {@code solutionAcceptor.newSolutionOutputStream()} and
     * its write() method(s) (used repeatedly) or/and close() method (called once)
     * to send the resulting solution.
     * <blockquote>
     * The returned solution should conform to the simplified ("extended PLA")
     * format equal to the format of {@code InputStream problemInput},
     * but not necessarily identical:
     *   <dl>
     *    <dt>.i [inputs]</dt>
     *    <dd>as in "problemInput"</dd>
     *    <dt>.o [outputs]</dt>
     *    <dd>as in "problemInput"</dd>
     *    <dt>.p [product terms]</dt>
     *    <dd>a number of next lines (product terms) describing the solution -
     *      a DNF formula;
     *      the smaller the better</dd>
     *    <dt>.e</dt>
     *    <dd>end</dd>
     *   </dl>
     *
     * The product terms describe a (preferably simple)
     * DNF formula (a form or representation of the Boolean function)
     * which is
     * a subset of the Boolean function described by "problemInput";
     * if "problemInput" contains don't care terms,
     * the solution
     * must preserve all terms specified by the problem, apart from that
     * don't care terms need not be preserved (ommited or replaced with proper terms).
     * </blockquote>
     *
     * @param problemInput inputStream with logic functions to be minimized
     *                     in standard "PLA" format.
     * @param solutionAcceptor used to obtain {@code java.io.OutputStream} for
     *                          the found solution/-s.
     * @param timeout solving algorithm should try to finish before
     *                    this limit (in milliseconds) is reached; writes to the
     *                    solution streams fail once the deadline has passed.
     * @param solutionsLimit how many solutions, at most, may still be returned.
     */
    public void solve(InputStream problemInput, SolutionAcceptor solutionAcceptor, long timeout, int solutionsLimit) {
        // The timeout is a relative budget in milliseconds. The enforced deadline lives in the
        // acceptor's streams, so a solver that overruns only gets failing writes. It keeps running
        // until it returns. Each call reads a fresh copy of the input. solutionsLimit is the
        // acceptor's remaining slot count at call time.
        throw new RuntimeException("Stub code called");
    }
}
