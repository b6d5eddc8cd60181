package testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: catches what the Unity stand-in prints for each UnitySendMessage. */
public final class UnityMessages implements AutoCloseable {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public UnityMessages() {
        System.setOut(new PrintStream(buffer, true));
    }

    /** The texts of the messages sent to {@code method}, oldest first. */
    public List<String> texts(String method) {
        List<String> out = new ArrayList<>();
        for (String line : buffer.toString().split("\n")) {
            int start = line.indexOf(", " + method + ", ");
            if (line.startsWith("UnitySendMessage(") && start > 0) {
                out.add(line.substring(start + method.length() + 4, line.length() - 1));
            }
        }
        return out;
    }

    @Override
    public void close() {
        System.setOut(original);
        original.print(buffer);
    }
}
