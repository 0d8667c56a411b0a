/*
 * Tests the PLA minimiser end to end. SingleInstanceRunner.main reads a PLA file and writes 20
 * cover files, and each one is checked for its .p count, for fewer than six terms, and for the
 * same outputs as the input on all eight input vectors. Further tests run Solver directly with an
 * InMemorySolutionAcceptor.
 */
package put.two.to.contest.pwesolek;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.lessThan;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import put.two.to.contest.Solver;

public class SingleInstanceRunnerTest {

    // Six ON terms over two outputs and one don't-care term (100).
    private static final String PLA = "# test\n.i 3\n.o 2\n.p 7\n000 10\n001 10\n010 11\n011 1-\n111 01\n110 -1\n100 --\n.e\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Which outputs are 1 for input vector v (bit i is input i) under the given terms.
     */
    private static String eval(List<String[]> terms, int v) {
        char[] res = "00".toCharArray();
        for (String[] term : terms) {
            boolean covers = true;
            for (int i = 0; i < 3; i++) {
                // Input i is bit i of v, so v = 1 tests the term 100.
                char bit = ((v >> i) & 1) == 1 ? '1' : '0';
                covers &= term[0].charAt(i) == '-' || term[0].charAt(i) == bit;
            }
            // An output '-' never sets a bit, so the input terms 011 1- and 100 -- yield 10 and
            // 00, and a cover must match that.
            for (int j = 0; covers && j < 2; j++) {
                if (term[1].charAt(j) == '1') {
                    res[j] = '1';
                }
            }
        }
        return new String(res);
    }

    private static List<String[]> terms(List<String> lines) {
        List<String[]> terms = new ArrayList<>();
        for (String line : lines) {
            // Header, .p, .e and # lines are skipped, and each remaining line splits into an input
            // part and an output part.
            if (!line.startsWith(".") && !line.startsWith("#")) {
                terms.add(line.split("\\s+"));
            }
        }
        return terms;
    }

    @Test
    public void writesMinimisedCovers() throws Exception {
        File pla = tmp.newFile("problem.pla");
        Files.write(pla.toPath(), PLA.getBytes(StandardCharsets.US_ASCII));
        File out = tmp.newFolder("out");
        // The arguments are the PLA path and the output folder.
        SingleInstanceRunner.main(new String[] {pla.getPath(), out.getPath()});

        List<String[]> onTerms = terms(List.of(PLA.split("\n")));
        String[] files = out.list();
        assertThat(files.length, is(20));
        for (String name : files) {
            List<String> lines = Files.readAllLines(new File(out, name).toPath());
            List<String[]> sol = terms(lines);
            // Index 2 of each output file must be the .p line, and it must match the file's term
            // count.
            assertThat(lines.get(2), is(".p " + sol.size()));
            assertThat(sol.size(), lessThan(6));
            for (int v = 0; v < 8; v++) {
                assertThat(name + " at " + v, eval(sol, v), is(eval(onTerms, v)));
            }
        }
    }

    @Test
    public void solutionOverSizeLimitIsDropped() {
        // The deadline is a System.nanoTime value 10 s ahead. The size argument 20 is far below
        // the 20 * 1024 used elsewhere, and although the solve brings solutionsLimitLeft from 1 to
        // 0, nothing is kept.
        InMemorySolutionAcceptor acceptor = new InMemorySolutionAcceptor(1, 20, System.nanoTime() + 10_000_000_000L);
        new Solver().solve(new ByteArrayInputStream(PLA.getBytes(StandardCharsets.US_ASCII)), acceptor, 1000, 1);
        assertThat(acceptor.solutionsLimitLeft(), is(0));
        assertThat(acceptor.stopAndGetAllOutput(), is(empty()));
    }

    @Test
    public void acceptorWithNoSlotsGetsNothing() {
        InMemorySolutionAcceptor acceptor = new InMemorySolutionAcceptor(0, 20 * 1024, System.nanoTime() + 10_000_000_000L);
        new Solver().solve(new ByteArrayInputStream(PLA.getBytes(StandardCharsets.US_ASCII)), acceptor, 1000, 1);
        assertThat(acceptor.stopAndGetAllOutput(), is(empty()));
    }

    @Test
    public void malformedTermIsRefused() {
        InMemorySolutionAcceptor acceptor = new InMemorySolutionAcceptor(1, 20 * 1024, System.nanoTime() + 10_000_000_000L);
        IllegalArgumentException err = assertThrows(IllegalArgumentException.class, () -> new Solver().solve(
                new ByteArrayInputStream(".i 3\n.o 2\n000 10\n01 11\n.e\n".getBytes(StandardCharsets.US_ASCII)),
                acceptor, 1000, 1));
        assertThat(err.getMessage(), is("Malformed term at line 4: 01 11"));
        assertThat(acceptor.stopAndGetAllOutput(), is(empty()));
    }
}

