/*
 * Read-only view of one section: its number of lines and each line's columns as strings.
 */
package put.two.to;

import java.util.List;

public interface Section
{
    int getLinesCount();

    List<String> get(int lineIndex);
}
