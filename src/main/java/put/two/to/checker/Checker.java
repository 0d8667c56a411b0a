/*
 * Contract for checking a problem definition and a solution to it.
 */
package put.two.to.checker;

import put.two.to.SectionedData;

public interface Checker
{
    void checkProblem(SectionedData problem);

    void checkSolution(SectionedData solution);
}
