// Starts the game in Robolectric as a player would and plays a script of input, printing after each
// step what the player sees and hears. Run it with the README's start command:
//   mvn -q test -Dtest=Launcher -Dscript='tap 120 80; wait 20'
// (-Dscript may also name a file). Steps, separated by ';' or new lines ('#' starts a comment):
//   tap X Y | swipe X1 Y1 X2 Y2 | L | R | back | yes | no | wait N | wait SCENE | leave | return
// Coordinates are logical (240x160). With no script it runs to the Title and prints it.
package net.galbetro.flee_f;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void play() throws Exception {
		String script = System.getProperty("script", "");
		Path file = Paths.get(script);
		if (!script.isEmpty() && Files.isRegularFile(file)) script = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		if (script.trim().isEmpty()) script = "wait Title";

		Game game = new Game();
		System.out.println("> start");
		System.out.print(game.report());
		for (String step : script.split("[;\n]")) {
			step = step.replaceAll("#.*", "").trim();
			if (step.isEmpty()) continue;
			System.out.println("> " + step);
			String[] w = step.split("\\s+");
			switch (w[0]) {
			case "tap":
				game.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "swipe":
				game.swipe(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
				break;
			case "L":
			case "R":
				game.softkey(w[0].charAt(0));
				break;
			case "back":
				game.back();
				break;
			case "yes":
			case "no":
				if (game.dialog() == null) System.out.println("  (no dialog is open)");
				else game.answer(w[0].equals("yes"));
				break;
			case "wait":
				if (w[1].matches("\\d+")) game.ticks(Integer.parseInt(w[1]));
				else if (!game.until(w[1], 20000)) System.out.println("  (" + w[1] + " did not come)");
				break;
			case "leave":
				game.leave();
				break;
			case "return":
				game.comeBack();
				break;
			default:
				System.out.println("  (unknown step)");
				continue;
			}
			System.out.print(game.report());
		}
	}
}
