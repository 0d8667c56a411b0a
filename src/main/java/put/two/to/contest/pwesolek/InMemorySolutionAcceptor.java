package put.two.to.contest.pwesolek;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import put.two.to.contest.SolutionAcceptor;

/**
 * MP contest - acceptor handing out in-memory output streams to
 * {@code Solver.solve()}; each stream controls the writing process
 * (size limit and deadline), and the number of streams is limited.
 */
public class InMemorySolutionAcceptor implements SolutionAcceptor {

    private final List<ManagedOutputStream<ByteArrayOutputStream>> outputs;

    private final int solutionsNumberLimit;

    private final int outputSizeLimit;
    public final long deadlineNano;

    public InMemorySolutionAcceptor(
            int solutionsNumberLimit,
            int outputSizeLimit,
            long deadlineNano) {
        // A negative limit makes this throw IllegalArgumentException.
        outputs = new ArrayList<>(solutionsNumberLimit);
        this.solutionsNumberLimit = solutionsNumberLimit;
        this.outputSizeLimit = outputSizeLimit;
        this.deadlineNano = deadlineNano;
    }

    /**
     * How many solutions currently may be accepted by {@code this}.
     * @return number of further {@code newSolutionOutputStream()} calls
     * that will return a stream.
     */
    public int solutionsLimitLeft() {
        // Every stream handed out uses a slot, even one that is never written or later fails.
        return solutionsNumberLimit - outputs.size();
    }

    @Override
    public synchronized OutputStream newSolutionOutputStream() {
        // Returning null tells the solver that no further solutions will be accepted.
        if (solutionsLimitLeft() <= 0) {
            return null;
        }
        // The buffer is pre-sized to the limit, so writes within it never reallocate. This costs
        // outputSizeLimit bytes per stream, e.g. 20 × 20480 = 409,600 bytes for the runner's
        // settings.
        ByteArrayOutputStream baStrm =
                new ByteArrayOutputStream(outputSizeLimit);
        ManagedOutputStream<ByteArrayOutputStream>
                strm = new ManagedOutputStream<ByteArrayOutputStream>(
                        baStrm, outputSizeLimit, deadlineNano);
        outputs.add(strm);
        return strm;
    }

    /**
     * Forbids writing to the returned streams and returns the
     * output of every stream that did not exceed its size or time limit.
     * @return {@code List<byte[]>} containing the previously
     * written data.
     */
    public synchronized List<byte[]> stopAndGetAllOutput() {
        List<byte[]> resu = new ArrayList<>();
        for (ManagedOutputStream<ByteArrayOutputStream> strm : outputs) {
            // This is the same monitor that the stream's synchronized write methods use, so no
            // write can interleave between stop() and toByteArray().
            synchronized (strm) {
                strm.stop();
                // flush/close failures don't invalidate the collected output
                try {
                    strm.flush();
                } catch (IOException ignored) {}
                try {
                    strm.close();
                } catch (IOException ignored) {}

                // Streams that overran size or time are dropped whole. Their partial output is
                // never returned. Stopped or unused streams still yield their bytes, possibly an
                // empty array.
                if (!strm.limitReached()) {
                    resu.add(strm.wrappedStream().toByteArray());
                }
            }
        }
        return resu;
    }
}
