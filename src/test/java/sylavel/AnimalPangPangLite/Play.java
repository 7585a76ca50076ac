package sylavel.AnimalPangPangLite;

import android.view.KeyEvent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sylavel.AnimalPangPang.Interface.GameManager;

/**
 * The start: runs GameActivity as a phone would and drives it from a script, one command a line
 * (tap X Y, key volume_up|volume_down|back, wait MS, shot FILE.png, pause, resume, restart).
 * mvn -B -q test -Dtest=Play -Dplay.script=play/tour.txt [-Dplay.country=KR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
	@Test
	public void play() throws Exception
	{
		if ("KR".equals(System.getProperty("play.country")))
		{
			RuntimeEnvironment.setQualifiers("+ko-rKR");
		}
		Device device = new Device().start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script", "play/tour.txt"))))
		{
			String[] word = line.trim().split("\\s+");
			switch (word[0])
			{
				case "tap":
					device.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
					break;
				case "key":
					device.key(word[1].equals("back") ? KeyEvent.KEYCODE_BACK
							: word[1].equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
					break;
				case "wait":
					device.run(Long.parseLong(word[1]));
					break;
				case "shot":
					device.shot(word[1]);
					break;
				case "pause":
					device.pause();
					break;
				case "resume":
					device.resume();
					break;
				case "restart":
					device.close();
					device = new Device().start();
					break;
				default:
					continue;
			}
			System.out.println(line.trim() + "\t" + GameManager.GetSingleton().GetCurrentState());
			if (device.finished())
			{
				device.close();
				System.out.println("exit");
				return;
			}
		}
		device.close();
	}
}
