// Stand-in for the Android HOST, as a start command: runs the app under Robolectric on a phone
// (standin.Phone) next to the actuator stand-in and walks through a file of user steps, printing
// the screen after each one.
//   mvn -q test -Dtest=AppHost -Dsteps=stubs/demo.steps [-Dactuator=FILE] -Dsurefire.failIfNoSpecifiedTests=false
// Not named *Test, so the normal test run skips it.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Steps, one a line ({@code #} comments and blank lines skipped):
 * {@code click ID|TEXT}, {@code press ID}, {@code release ID}, {@code type ID TEXT}, {@code ok},
 * {@code cancel}, {@code menu ID}, {@code up}, {@code back}, {@code wait SECONDS}, {@code allow},
 * {@code deny}, {@code shot FILE.png}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws IOException {
        String file = System.getProperty("steps");
        if (file == null) {
            throw new IllegalArgumentException("name the steps: -Dsteps=FILE (e.g. stubs/demo.steps)");
        }
        walk(file, Files.readAllLines(Path.of(file), UTF_8));
    }

    private static void walk(String file, List<String> lines) {
        Phone phone = new Phone();
        phone.start();
        print("start", phone);
        for (int number = 1; number <= lines.size(); number++) {
            String line = lines.get(number - 1).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                step(phone, line);
            } catch (RuntimeException | AssertionError e) {
                System.out.println("\n>>> " + file + ":" + number + ": " + line + "  FAILED: " + e);
                throw e;
            }
            print(file + ":" + number + ": " + line, phone);
        }
    }

    private static void step(Phone phone, String line) {
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "click": phone.click(argument); break;
            case "press": phone.press(argument); break;
            case "release": phone.release(argument); break;
            case "type": {
                String[] parts = argument.split("\\s+", 2);
                phone.type(parts[0], parts.length > 1 ? parts[1] : "");
                break;
            }
            case "ok": phone.ok(); break;
            case "cancel": phone.cancel(); break;
            case "menu": phone.menu(argument); break;
            case "up": phone.up(); break;
            case "back": phone.back(); break;
            case "wait": phone.waitSeconds(Double.parseDouble(argument)); break;
            case "allow": phone.allow(); break;
            case "deny": phone.deny(); break;
            case "shot": phone.shot(argument); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    private static void print(String step, Phone phone) {
        System.out.println("\n>>> " + step);
        System.out.print(phone.screen());
        System.out.flush();
    }
}
