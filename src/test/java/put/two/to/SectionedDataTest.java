/*
 * Checks that SectionedData.utils.fromReader reads each section as a count line followed by that
 * many tab-split lines. It refuses a zero count and input that ends early, and it treats CRLF
 * endings like LF.
 */
package put.two.to;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;
import java.io.StringReader;

import org.junit.Test;

public class SectionedDataTest
{
    @Test
    public void sectionCountBelowOneIsRefused()
    {
        assertThrows(NumberFormatException.class,
                () -> SectionedData.utils.fromReader(new StringReader("0\n"), 1));
    }

    @Test
    public void inputEndingEarlyIsRefused()
    {
        // The count promises two lines, but only one follows.
        assertThrows(EOFException.class,
                () -> SectionedData.utils.fromReader(new StringReader("2\na\tb\n"), 1));
        // The one promised line has no closing newline.
        assertThrows(EOFException.class,
                () -> SectionedData.utils.fromReader(new StringReader("1\na\tb"), 1));
    }

    @Test
    public void crlfLinesReadLikeLf() throws Exception
    {
        // There are two sections: the first is the single line a,b, and the second holds the lines
        // c and d,e.
        SectionedData data = SectionedData.utils.fromReader(new StringReader("1\r\na\tb\r\n2\r\nc\r\nd\te\r\n"), 2);
        assertThat(data.getSectionsCount(), is(2));
        assertThat(data.get(0).get(0), contains("a", "b"));
        assertThat(data.get(1).getLinesCount(), is(2));
        assertThat(data.get(1).get(1), contains("d", "e"));
    }
}
