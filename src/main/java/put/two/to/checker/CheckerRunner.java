/*
 * Command-line entry point that checks a problem file and, optionally, a number of solutions read
 * one after another from a single solution file. The first argument picks the format, pp or zs. It
 * fixes both the section counts passed to SectionedData.utils.fromReader and the Checker used.
 * Each check prints OK, or ERR with a stack trace, and the process exits with status 1 if any
 * check fails.
 */
package put.two.to.checker;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import put.two.to.SectionedData;

public class CheckerRunner
{
    private static final String VERSION = "201401234";

    public static void main(String[] args) throws IOException
    {
        if (args.length < 2) usage();
        int cnt = 0;
        // Lowercased, so PP and ZS are accepted too.
        String probType = args[cnt++].toLowerCase();
        if (!("pp".equals(probType) || "zs".equals(probType))) {
            usage();
        }
        String probFname = args[cnt++];
        String solFname = null;
        // Defaults to one solution when no count is given.
        int solCnt = 1;
        if (cnt < args.length) solFname = args[cnt++];
        if (cnt < args.length) solCnt = Integer.parseInt(args[cnt++]);

        SectionedData probData;
        Checker probChecker;
        // The type is "pp" or "zs" here. Problems and solutions use different section counts: pp
        // is 2 and 3, zs is 3 and 2.
        if ("pp".equals(probType)) {
            probData = readFromFile(probFname, 2);
            probChecker = new PPChecker();
        } else {
            probData = readFromFile(probFname, 3);
            probChecker = new ZSChecker();
        }

        System.out.print("Checking problem... ");
        try {
            probChecker.checkProblem(probData);
            System.out.println("OK");
        } catch (Throwable t) {
            System.out.println("ERR");
            t.printStackTrace(System.out);
            System.exit(1);
        }

        if (solFname != null) {
            Reader solRdr = new FileReader(solFname);

            int errorsCnt = 0;
            // Solutions are read in turn from the same reader, and each read consumes only its own
            // sections. A count larger than the file holds ends the extra reads with an
            // EOFException.
            for (int i = 1; i <= solCnt; i++) {
                System.out.printf("Checking solution %d... ", i);
                try {
                    SectionedData solData;
                    Checker checker;
                    if ("pp".equals(probType)) {
                        solData = readFromReader(solRdr, 3);
                        checker = new PPChecker();
                    } else {
                        solData = readFromReader(solRdr, 2);
                        checker = new ZSChecker();
                    }
                    // Each solution gets a new checker that checkProblem primes again. PPChecker's
                    // checkSolution, for one, reads the maps that checkProblem fills.
                    checker.checkProblem(probData);
                    checker.checkSolution(solData);
                    System.out.println("OK");
                } catch (Throwable t) {
                    errorsCnt++;
                    System.out.println("ERR");
                    t.printStackTrace(System.out);
                }
            }
            solRdr.close();
            // Every solution is attempted before exiting, so all failures are printed.
            if (errorsCnt > 0) System.exit(1);
        }
    }

    private static SectionedData readFromFile(String fname, int sectCount) throws IOException {
        try (Reader rdr = new FileReader(fname)) {
            return readFromReader(rdr, sectCount);
        }
    }

    private static SectionedData readFromReader(Reader rdr, int sectCount) throws IOException {
        return SectionedData.utils.fromReader(rdr, sectCount);
    }

    private static void usage()
    {
        System.err.printf(
                "TWO-TO solutions checker, version %s\n" +
                        "Usage: java %s pp|zs <problem-file> [ <solution-file> [ <count> ] ]\n",
                VERSION, CheckerRunner.class.getCanonicalName());
        System.exit(1);
    }
}
