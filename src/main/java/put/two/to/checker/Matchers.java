/*
 * Hamcrest matchers that accept a string only if it parses to a number within inclusive bounds.
 */
package put.two.to.checker;

import org.hamcrest.CustomTypeSafeMatcher;
import org.hamcrest.Matcher;

public class Matchers
{
    public static Matcher<String> convertsToBoundedInt(final int lo, final int hi)
    {
        return new CustomTypeSafeMatcher<String>("string conversible to integer between " + lo + " and " + hi) {
            @Override
            protected boolean matchesSafely(String item) {
                int i;
                try {
                    i = Integer.parseInt(item);
                } catch (NumberFormatException e) {
                    // Unparseable text counts as a mismatch rather than an exception, so
                    // assertThat reports it with the description above.
                    return false;
                }
                return i >= lo && i <= hi;
            }
        };
    }

    public static Matcher<String> convertsToBoundedDouble(final double lo, final double hi)
    {
        return new CustomTypeSafeMatcher<String>("string conversible to double between " + lo + " and " + hi) {
            @Override
            protected boolean matchesSafely(String item) {
                double i;
                try {
                    i = Double.parseDouble(item);
                } catch (NumberFormatException e) {
                    return false;
                }
                // NaN fails both comparisons, so the text NaN is rejected. Double.parseDouble also
                // accepts forms such as 1e2 and surrounding spaces.
                return i >= lo && i <= hi;
            }
        };
    }
}
