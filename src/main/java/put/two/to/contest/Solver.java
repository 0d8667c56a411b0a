package put.two.to.contest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * MP contest - solver of problem instances.
 */
public class Solver {

    /**
     * A product term: input part of '0', '1', '-' and output part of '1', '0'.
     */
    private static class Cube {
        final String in;
        final String out;

        Cube(String in, String out) {
            this.in = in;
            this.out = out;
        }
    }

    public Solver() {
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
        if (solutionsLimit <= 0) {
            return;
        }
        long deadlineNano = System.nanoTime() + timeout * 1000 * 1000;
        int inCnt = 0;
        int outCnt = 0;
        List<Cube> cubes = new ArrayList<>();
        BufferedReader rdr = new BufferedReader(new InputStreamReader(problemInput, StandardCharsets.US_ASCII));
        try {
            int lineNum = 0;
            String line;
            while ((line = rdr.readLine()) != null) {
                ++lineNum;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] words = line.split("\\s+");
                if (words[0].equals(".e") || words[0].equals(".end")) {
                    break;
                } else if (words[0].equals(".i")) {
                    inCnt = Integer.parseInt(words[1]);
                } else if (words[0].equals(".o")) {
                    outCnt = Integer.parseInt(words[1]);
                } else if (!line.startsWith(".")) {
                    String term = String.join("", words);
                    if (term.length() != inCnt + outCnt
                            || !term.substring(0, inCnt).matches("[01-]*")
                            || !term.substring(inCnt).matches("[01~-]*")) {
                        throw new IllegalArgumentException("Malformed term at line " + lineNum + ": " + line);
                    }
                    // Only the ON-set is kept; don't-care outputs need not be preserved.
                    String out = term.substring(inCnt).replaceAll("[^1]", "0");
                    if (out.contains("1")) {
                        cubes.add(new Cube(term.substring(0, inCnt), out));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // Each change replaces two cubes with one covering exactly their union, so the cover is
        // valid whenever the time runs out.
        boolean changed = true;
        while (changed && System.nanoTime() < deadlineNano) {
            changed = false;
            for (int a = 0; a < cubes.size(); a++) {
                for (int b = a + 1; b < cubes.size() && System.nanoTime() < deadlineNano; b++) {
                    Cube union = union(cubes.get(a), cubes.get(b));
                    if (union != null) {
                        cubes.set(a, union);
                        cubes.remove(b);
                        b = a;
                        changed = true;
                    }
                }
            }
        }

        OutputStream out = solutionAcceptor.newSolutionOutputStream();
        if (out == null) {
            return;
        }
        StringBuilder sol = new StringBuilder();
        sol.append(".i ").append(inCnt).append('\n');
        sol.append(".o ").append(outCnt).append('\n');
        sol.append(".p ").append(cubes.size()).append('\n');
        for (Cube cube : cubes) {
            sol.append(cube.in).append(' ').append(cube.out).append('\n');
        }
        sol.append(".e\n");
        try (OutputStream strm = out) {
            strm.write(sol.toString().getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            // size or time limit exceeded - the solution is not accepted
        }
    }

    /**
     * Returns one cube covering exactly the union of x and y, or null if there is none that this
     * solver finds.
     */
    private static Cube union(Cube x, Cube y) {
        if (inside(x, y)) {
            return y;
        }
        if (inside(y, x)) {
            return x;
        }
        if (x.in.equals(y.in)) {
            StringBuilder out = new StringBuilder(x.out);
            for (int j = 0; j < out.length(); j++) {
                if (y.out.charAt(j) == '1') {
                    out.setCharAt(j, '1');
                }
            }
            return new Cube(x.in, out.toString());
        }
        if (x.out.equals(y.out)) {
            int diff = -1;
            for (int i = 0; i < x.in.length(); i++) {
                if (x.in.charAt(i) != y.in.charAt(i)) {
                    if (diff >= 0 || x.in.charAt(i) == '-' || y.in.charAt(i) == '-') {
                        return null;
                    }
                    diff = i;
                }
            }
            StringBuilder in = new StringBuilder(x.in);
            in.setCharAt(diff, '-');
            return new Cube(in.toString(), x.out);
        }
        return null;
    }

    /**
     * Whether x's inputs lie inside y's and x's outputs are a subset of y's.
     */
    private static boolean inside(Cube x, Cube y) {
        for (int i = 0; i < x.in.length(); i++) {
            if (y.in.charAt(i) != '-' && y.in.charAt(i) != x.in.charAt(i)) {
                return false;
            }
        }
        for (int j = 0; j < x.out.length(); j++) {
            if (x.out.charAt(j) == '1' && y.out.charAt(j) != '1') {
                return false;
            }
        }
        return true;
    }
}
