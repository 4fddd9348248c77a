package gamehost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import gameserver.GameServer;

/**
 * The start command's runner (README): starts the server stand-in and MainActivity in the host,
 * then plays the script named by -Dscript, one command a line:
 * log PATH | permissions grant|deny (both read before the start) | wait FRAMES | map (waits for the map) | tap X Y | press X Y FRAMES | drag X1 Y1 X2 Y2 | type TEXT | back | shot PATH | # comment.
 * Screen points are pixels of the 1280x720 screen, from the top left. The device's storage and the
 * server's state are kept under target/play, so a second start resumes the same player.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(new File(System.getProperty("script", "play/start.txt")).toPath());
        File home = new File(System.getProperty("play.dir", "target/play"));
        GameServer server = GameServer.start(0, new File(home, "server"));
        GameHost.useServer(server.port());
        GameHost host = new GameHost(1280, 720, new File(home, "device"));
        for (String raw : lines) {
            String[] w = raw.trim().split("\\s+");
            if (w[0].equals("log")) {
                File log = new File(w[1]);
                log.getAbsoluteFile().getParentFile().mkdirs();
                ShadowLog.stream = new PrintStream(new FileOutputStream(log), true);
            } else if (w[0].equals("permissions")) {
                host.grantPermissions = w[1].equals("grant");
            }
        }
        try {
            host.start();
            for (String raw : lines) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] w = line.split("\\s+");
                switch (w[0]) {
                    case "log":
                        break;
                    case "wait":
                        host.waitFrames(Integer.parseInt(w[1]));
                        break;
                    case "map":
                        host.waitForMap();
                        break;
                    case "tap":
                        host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                        break;
                    case "press":
                        host.press(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Integer.parseInt(w[3]));
                        break;
                    case "type":
                        host.type(line.substring(4).trim());
                        break;
                    case "drag":
                        host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]), 10);
                        break;
                    case "permissions":
                        host.grantPermissions = w[1].equals("grant");
                        break;
                    case "back":
                        host.back();
                        break;
                    case "shot":
                        host.screenshot(new File(w[1]));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown script command: " + line);
                }
            }
        } finally {
            host.stop();
            server.stop();
        }
    }
}
