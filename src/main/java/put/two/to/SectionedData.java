/*
 * Parses a character stream into a fixed number of sections of tab-separated lines and exposes
 * them as read-only views. fromReader drives the private Builder. For each section it reads a
 * count line, then that many lines split into columns, and brackets them with startSection and
 * endSection. build then freezes the collected sections. readLine supplies every line and is the
 * only code here that reads the stream.
 */
package put.two.to;

import com.google.common.collect.ImmutableList;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public interface SectionedData
{
    int getSectionsCount();

    Section get(int index);

    static final class utils
    {
        /**
         * Collects the lines of the section that is currently open. wasSection records whether a
         * section is open, so endSection adds nothing when none is.
         */
        private static class Builder {
            private final List<Section> sections = new ArrayList<>();
            private List<List<String>> currentSectionLines = new ArrayList<>();
            private boolean wasSection;

            public void startSection()
            {
                if (wasSection)
                {
                    endSection();
                }
                wasSection = true;
            }

            public void addLine(List<String> columns)
            {
                currentSectionLines.add(ImmutableList.copyOf(columns));
            }

            public void endSection()
            {
                if (wasSection)
                {
                    // The snapshot is taken before the clear below, so the stored section keeps
                    // its lines while the buffer is reused. ImmutableList.copyOf also rejects null
                    // lines.
                    final List<List<String>> sectionLines = ImmutableList.copyOf(currentSectionLines);
                    sections.add(new Section() {
                        @Override
                        public int getLinesCount() {
                            return sectionLines.size();
                        }

                        @Override
                        public List<String> get(int lineIndex) {
                            return sectionLines.get(lineIndex);
                        }
                    });
                    currentSectionLines.clear();
                    wasSection = false;
                }
            }

            public SectionedData build()
            {
                // Closes any section still open so that its lines are not dropped.
                endSection();
                final List<Section> sects = ImmutableList.copyOf(sections);
                return new SectionedData() {
                    @Override
                    public int getSectionsCount() {
                        return sects.size();
                    }

                    @Override
                    public Section get(int index) {
                        return sects.get(index);
                    }
                };
            }
        }

        public static SectionedData fromReader(Reader rdr, int sectCount) throws IOException, NumberFormatException
        {
            final Builder bldr = new Builder();
            for (int sectNum = 0; sectNum < sectCount; sectNum++)
            {
                bldr.startSection();
                String countLine = readLine(rdr).trim();
                int sectSize = Integer.parseInt(countLine);
                // A count of zero or less is rejected, so every parsed section has at least one
                // line.
                if (sectSize < 1) throw new NumberFormatException("Section size is not >0");
                for (int sectLineNum = 0; sectLineNum < sectSize; sectLineNum++)
                {
                    String sectLine = readLine(rdr);
                    // String.split drops trailing empty strings, so a line that ends in a tab
                    // loses that last empty column.
                    String[] cols = sectLine.split("\\t");
                    bldr.addLine(ImmutableList.copyOf(cols));
                }
                bldr.endSection();
            }
            return bldr.build();
        }

        public static String readLine(Reader rdr) throws IOException
        {
            final StringBuilder bldr = new StringBuilder();
            while (true)
            {
                int ch = rdr.read();
                // End of stream is an error even after some characters have been read, so every
                // line, the last included, must end with a newline.
                if (ch == -1) throw new EOFException("EOF reached when section not fully read.");
                // Carriage returns are skipped wherever they appear, so CRLF line endings read the
                // same as LF.
                if (ch == '\r') continue;
                if (ch == '\n') break;
                bldr.append((char)ch);
            }
            return bldr.toString();
        }
    }
}
