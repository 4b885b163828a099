// The host's launcher: starts the stand-in server with plug-in jars and reads console lines from standard input.
package paper.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Launcher {
    private Launcher() {}

    /** Arguments: [--version 1.21.10] plugin.jar... Lines: a command, join NAME, quit NAME, as NAME COMMAND, chat NAME TEXT, stop. */
    public static void main(String[] args) throws Exception {
        String version = "1.21.10";
        List<File> jars = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--version")) version = args[++i];
            else jars.add(new File(args[i]));
        }
        HostServer server = new HostServer(version, System.out::println);
        server.start(jars.toArray(File[]::new));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split(" ", 3);
            switch (words[0]) {
                case "" -> {}
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(words[1]);
                case "as" -> server.dispatch(words[1], words.length > 2 ? words[2] : "");
                case "chat" -> server.chat(words[1], words.length > 2 ? words[2] : "");
                default -> server.dispatch(null, line.trim());
            }
        }
        server.stop();
        System.exit(0);
    }
}
