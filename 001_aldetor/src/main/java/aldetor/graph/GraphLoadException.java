/*
 * Checked exception whose message says the named file holds no graph data.
 */
package aldetor.graph;

public class GraphLoadException extends Exception {

    public GraphLoadException(String fileName) {
        super("File " + fileName + " does not contain graph data.");
    }
}
