/*
 * Tests PPChecker with a two-section problem and a three-section solution. The solution holds the
 * reported area and min-volume costs, the carriers with their type and module count, and the
 * pack-to-carrier lines. Each test expects either success or an AssertionError naming the broken
 * rule.
 */
package put.two.to.checker;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

import put.two.to.SectionedData;

public class PPCheckerTest
{
    // Type A: area 2.0, module 0.5 high (module volume 1.0), at most 4 modules, 100 weight.
    static final String PROBLEM = "2\nA\t2.0\t0.5\t2.0\t100\nB\t1.0\t1.0\t4.0\t100\n"
            + "3\nP1\t1.5\t10\tA\nP2\t1.0\t20\tA\nP3\t0.5\t5\tB\n";

    static void check(String problem, String solution) throws IOException
    {
        Checker checker = new PPChecker();
        checker.checkProblem(SectionedData.utils.fromReader(new StringReader(problem), 2));
        checker.checkSolution(SectionedData.utils.fromReader(new StringReader(solution), 3));
    }

    static void assertRefused(String problem, String solution, String reason)
    {
        // Only an AssertionError passes, and its message must contain reason.
        AssertionError err = assertThrows(AssertionError.class, () -> check(problem, solution));
        assertThat(err.getMessage(), containsString(reason));
    }

    @Test
    public void validSolutionIsAccepted() throws IOException
    {
        // One type-A carrier gives area 2.0. The packs total 1.5 + 1.0 + 0.5 = 3.0, which exactly
        // fills 3 modules of volume 1.0.
        check(PROBLEM, "1\n2.0\t3.0\n1\nC1\tA\t3\n3\nP1\tC1\nP2\tC1\nP3\tC1\n");
    }

    @Test
    public void carrierLimitsAreEnforced()
    {
        // The weight limit is 25: P1 adds 10, and P2 brings the total to 30, so P2 is named.
        assertRefused("1\nA\t2.0\t0.5\t2.0\t25\n2\nP1\t1.5\t10\tA\nP2\t1.0\t20\tA\n",
                "1\n2.0\t3.0\n1\nC1\tA\t3\n2\nP1\tC1\nP2\tC1\n", "Carrier weight exceeded with pack P2");
        // Two modules hold 2.0, but P1 at 1.5 plus P2 at 1.0 is 2.5.
        assertRefused(PROBLEM, "1\n2.0\t2.0\n1\nC1\tA\t2\n3\nP1\tC1\nP2\tC1\nP3\tC1\n",
                "Carrier volume exceeded with pack P2");
    }

    @Test
    public void wrongReportedCostsAreRefused()
    {
        // Each case changes just one of the valid costs, 2.0 and 3.0.
        assertRefused(PROBLEM, "1\n3.0\t3.0\n1\nC1\tA\t3\n3\nP1\tC1\nP2\tC1\nP3\tC1\n",
                "Incorrect reported area part of the cost");
        assertRefused(PROBLEM, "1\n2.0\t4.0\n1\nC1\tA\t3\n3\nP1\tC1\nP2\tC1\nP3\tC1\n",
                "Incorrect reported min volume part of the cost");
    }

    @Test
    public void moreModulesThanNeededAreRefused()
    {
        // P3's 0.5 needs one type-B module, but C2 reports two.
        assertRefused(PROBLEM, "1\n3.0\t2.0\n2\nC1\tA\t3\nC2\tB\t2\n3\nP1\tC1\nP2\tC1\nP3\tC2\n",
                "Carrier C2 uses more modules than necessary");
    }

    @Test
    public void packPlacedTwiceIsRefused()
    {
        // Four modules hold P1 plus P2 twice (3.5), so only the duplicate is wrong.
        assertRefused(PROBLEM, "1\n2.0\t4.0\n1\nC1\tA\t4\n3\nP1\tC1\nP2\tC1\nP2\tC1\n",
                "Duplicated pack id P2");
    }

    @Test
    public void carrierTypeMustBePreferredByMostVolume()
    {
        // Packs preferring A total 2.5 volume against 0.5 for B, so one type-B carrier for all
        // three packs is refused.
        assertRefused(PROBLEM, "1\n1.0\t3.0\n1\nC1\tB\t3\n3\nP1\tC1\nP2\tC1\nP3\tC1\n",
                "should has type A");
    }
}
