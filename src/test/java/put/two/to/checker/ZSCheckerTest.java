/*
 * Tests ZSChecker with a three-section problem and a two-section solution. The solution is a cost
 * line, then one line per pack with three coordinates, in placement order. A pack given the same
 * coordinates as an earlier pack stacks on it. This lets the tests reach the stacking flags, the
 * corridor check, sequence order, the duplicate check and both cost parts.
 */
package put.two.to.checker;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

import put.two.to.SectionedData;

public class ZSCheckerTest
{
    // Vehicle 4 wide, 3 high; carrier K is 2 x 2; D may not be put above, nothing may be put on E.
    static final String PROBLEM = "1\n4\t3\n1\nK\t2\t2\n6\nA\t1\tK\t1\t1\t1\nB\t1\tK\t1\t1\t1\nC\t2\tK\t1\t1\t1\n"
            + "D\t3\tK\t1\t0\t1\nE\t3\tK\t1\t1\t0\nF\t3\tK\t1\t1\t1\n";

    static void check(String solution) throws IOException
    {
        Checker checker = new ZSChecker();
        checker.checkProblem(SectionedData.utils.fromReader(new StringReader(PROBLEM), 3));
        checker.checkSolution(SectionedData.utils.fromReader(new StringReader(solution), 2));
    }

    static void assertRefused(String solution, String reason)
    {
        // Only an AssertionError passes, and its message must contain reason.
        AssertionError err = assertThrows(AssertionError.class, () -> check(solution));
        assertThat(err.getMessage(), containsString(reason));
    }

    @Test
    public void validSolutionIsAccepted() throws IOException
    {
        // A, B, C and D take four positions, then E stacks on C and F stacks on D.
        check("1\n4\t16\n6\nA\t0\t0\t0\nB\t0\t2\t0\nC\t0\t0\t2\nD\t0\t2\t2\nE\t0\t0\t2\nF\t0\t2\t2\n");
    }

    @Test
    public void stackingFlagsAreEnforced()
    {
        // E and D swap places, so D lands on C, while D's flag forbids it from being above another
        // pack.
        assertRefused("1\n4\t16\n6\nA\t0\t0\t0\nB\t0\t2\t0\nC\t0\t0\t2\nE\t0\t2\t2\nD\t0\t0\t2\nF\t0\t2\t2\n",
                "Pack D cannot be put above pack C");
        // F moves onto E, and E's flag forbids anything on top of it.
        assertRefused("1\n4\t16\n6\nA\t0\t0\t0\nB\t0\t2\t0\nC\t0\t0\t2\nD\t0\t2\t2\nE\t0\t0\t2\nF\t0\t0\t2\n",
                "Pack F cannot be put above pack E");
    }

    @Test
    public void placementNeedsFreeCorridor()
    {
        // A and B first take the positions whose last coordinate is 2, so C cannot then reach last
        // coordinate 0.
        assertRefused("1\n4\t16\n6\nA\t0\t0\t2\nB\t0\t2\t2\nC\t0\t0\t0\nD\t0\t2\t0\nE\t0\t0\t2\nF\t0\t2\t2\n",
                "No free corridor to put pack C");
    }

    @Test
    public void packsFollowSequenceOrder()
    {
        // C, with sequence 2, comes first, so A, with sequence 1, is late.
        assertRefused("1\n4\t16\n6\nC\t0\t0\t0\nA\t0\t2\t0\nB\t0\t0\t2\nD\t0\t2\t2\nE\t0\t0\t2\nF\t0\t2\t2\n",
                "Pack A placed too late");
    }

    @Test
    public void packPlacedTwiceIsRefused()
    {
        // A appears twice and B never appears.
        assertRefused("1\n4\t16\n6\nA\t0\t0\t0\nA\t0\t2\t0\nC\t0\t0\t2\nD\t0\t2\t2\nE\t0\t0\t2\nF\t0\t2\t2\n",
                "Duplicated pack ID A");
    }

    @Test
    public void wrongReportedCostsAreRefused()
    {
        // The valid costs are 4 and 16, and each case changes just one of them.
        assertRefused("1\n5\t16\n6\nA\t0\t0\t0\nB\t0\t2\t0\nC\t0\t0\t2\nD\t0\t2\t2\nE\t0\t0\t2\nF\t0\t2\t2\n",
                "Incorrect reported length part of the cost");
        assertRefused("1\n4\t20\n6\nA\t0\t0\t0\nB\t0\t2\t0\nC\t0\t0\t2\nD\t0\t2\t2\nE\t0\t0\t2\nF\t0\t2\t2\n",
                "Incorrect reported area part of the cost");
    }
}
