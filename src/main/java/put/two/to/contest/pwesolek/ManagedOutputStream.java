package put.two.to.contest.pwesolek;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapper to throw {@code IOException}
 * when a write to the wrapped {@code OutputStream} is attempted
 * <ul>
 * <li>with more bytes in total than the sizeLimit constructor argument
 * </li>
 * <li>or after the provided {@code deadlineNano} is met</li>
 * <li>or after {@code stop()} was called or a limit was reached.</li>
 *     </ul>
 */
public class ManagedOutputStream<T extends OutputStream>
        extends FilterOutputStream {

    private final int limit;
    private int bytesCnt = 0;
    private boolean isStopped;

    private boolean limitReached;

    private final long deadlineNano;

    public ManagedOutputStream(T out, int sizeLimit, long deadlineNano) {
        super(out);
        this.limit = sizeLimit;
        this.deadlineNano = deadlineNano;
    }

    @Override
    public synchronized void write(byte[] b, int off, int len)
            throws IOException {
        checkWriteConditions(len);
        // This writes to out directly: FilterOutputStream's array write would loop through
        // write(int), which re-checks and counts every byte a second time.
        out.write(b, off, len);
        bytesCnt += len;
    }

    @Override
    public synchronized void write(int b) throws IOException {
        checkWriteConditions(1);
        super.write(b);
        bytesCnt += 1;
    }

    private void checkWriteConditions(int newBytesCnt) throws IOException {
        if (isStopped || limitReached) {
            throw new IOException("The stream is stopped, can't write to it anymore.");
        }
        // Reaching the limit exactly is allowed. With a limit of 100 and 60 bytes written, 40 more
        // pass and 41 fail. The flag is sticky, so later small writes also fail.
        if(bytesCnt + newBytesCnt > limit) {
            limitReached = true;
            throw new IOException(
                    "Stream size limit (" + limit + ") exceeded");
        }
        long now = System.nanoTime();
        if (now >= deadlineNano) {
            limitReached = true;
            throw new IOException("Stream time limit exceeded");
        }
    }

    public synchronized void stop() {
        // This does not set limitReached, so output written before stop() is still collected.
        isStopped = true;
    }

    public synchronized boolean limitReached() {
        return limitReached;
    }

    public synchronized T wrappedStream() {
        // This cast cannot fail, because the constructor only accepts a T.
        return (T)out;
    }
}
