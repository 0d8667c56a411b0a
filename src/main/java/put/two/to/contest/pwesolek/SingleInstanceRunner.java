/*
 * Runs the solver on the problem file named by the first argument and saves accepted solutions
 * into the directory named by the second. Each run shares one acceptor and deadline across
 * repeated solve calls on fresh streams over the same bytes; warm-up runs come first and are
 * discarded, so only the final run's outputs are written.
 */
package put.two.to.contest.pwesolek;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import put.two.to.contest.Solver;

/**
 * MP Contest - run single instance of Solver on a provided problem
 * intance.
 */
public class SingleInstanceRunner {
    private static final int SOL_LIMIT = 20;
    private static final int OUTPUT_LIMIT = 20 * 1024;
    private static final long TIME_LIMIT = 1000;

    private static final int WARM_UP_ROUNDS = 10;

    public static void main(String[] args) throws IOException {
        byte[] problemInstBytes = Files.readAllBytes(Paths.get(args[0]));

        String outDir = args[1];
        for(int i = 0; i < WARM_UP_ROUNDS; ++i) {
            // discard
            runSolver(problemInstBytes);
        }

        List<byte[]> allResu = runSolver(problemInstBytes);

        int resuNum = 0;
        for(byte[] resu : allResu) {
            ++resuNum;
            // Files are named by position, 01.out, 02.out and so on; CREATE_NEW makes the write
            // fail if such a file already exists.
            Files.write(
                    Paths.get(outDir, String.format("%02d.out", resuNum)),
                    resu, StandardOpenOption.CREATE_NEW);
        }
    }

    private static List<byte[]> runSolver(byte[] problemInstBytes) {
        long deadlineNano = System.nanoTime() + TIME_LIMIT * 1000 * 1000;

        InMemorySolutionAcceptor acceptor =
                new InMemorySolutionAcceptor(SOL_LIMIT, OUTPUT_LIMIT, deadlineNano);

        while(true) {
            int solLeft = acceptor.solutionsLimitLeft();
            // Remaining time is truncated to whole milliseconds, so under one millisecond left
            // counts as none and ends the loop.
            long timeLeft = (deadlineNano - System.nanoTime()) / 1000/1000;
            if (solLeft <= 0 || timeLeft <= 0) {
                // no solutions slots or no time left
                break;
            }
            try {
                new Solver().solve(
                        new ByteArrayInputStream(problemInstBytes),
                        acceptor, timeLeft, solLeft);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return acceptor.stopAndGetAllOutput();
    }
}
