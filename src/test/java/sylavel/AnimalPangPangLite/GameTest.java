/*
 * Base class for the game tests. Each subclass builds a Device, or its own activity, and reads or
 * writes the game's private fields and methods by reflection through get, set and call. The wait
 * helpers poll through Device.waitFor, so the game thread and the main looper keep running while a
 * condition is checked. The @After step tears down whatever a test left, down to the static
 * singletons, so the next test starts from nothing.
 */
package sylavel.AnimalPangPangLite;

import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sylavel.AnimalPangPang.GamePopState.GamePopState;
import sylavel.AnimalPangPang.GameStageState.GameStageState;
import sylavel.AnimalPangPang.HelpState.HelpState;
import sylavel.AnimalPangPang.Interface.GameManager;
import sylavel.AnimalPangPang.Interface.GameManager.GAMESTATE;
import sylavel.AnimalPangPang.Interface.GameState;
import sylavel.AnimalPangPang.IntroState.IntroState;
import sylavel.AnimalPangPang.OptionState.OptionState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.DataSet;

/** Starts the game on the Device and reaches into its states where a test arranges a board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest
{
	// GameStageState.m_gameState values
	static final int GAMESTART = 0, GAMEPLAY = 1, GAMECLEAR = 2, GAMEOVER = 3, GAMEOVERMENU = 4, GAMEENDING = 5;
	/**
	 * Every wait in these tests gives up after 15 seconds with an AssertionError naming what it
	 * waited for.
	 */
	static final long WAIT = 15000;

	protected Device device;

	@After
	public void closeDevice() throws Exception
	{
		try
		{
			// A test may already have closed the device itself, which leaves the singleton null,
			// and then closing again is skipped. Tests without a device go straight to the
			// cleanup.
			if (device != null && GameManager.GetSingleton() != null)
			{
				device.close();
			}
		}
		finally
		{
			// A test that failed half way leaves no singleton behind for the next one.
			Field manager = GameManager.class.getDeclaredField("m_sGamemanager");
			manager.setAccessible(true);
			manager.set(null, null);
			for (GameState state : new GameState[] {IntroState.GetSingleton(), TitleState.GetSingleton(), HelpState.GetSingleton(),
					OptionState.GetSingleton(), GamePopState.GetSingleton(), GameStageState.GetSingleton()})
			{
				state.DestroyState();
			}
		}
	}

	protected static GameManager game()
	{
		return GameManager.GetSingleton();
	}

	protected static GameStageState stage()
	{
		return GameStageState.GetSingleton();
	}

	protected void waitState(GAMESTATE state)
	{
		device.waitFor(state.name(), WAIT, () -> game().GetCurrentState() == state);
	}

	protected void waitStage(int gameState)
	{
		device.waitFor("stage state " + gameState, WAIT, () -> (int) get(stage(), "m_gameState") == gameState);
	}

	protected void toTitle()
	{
		device = new Device().start();
		waitState(GAMESTATE.TITLE_STATE);
	}

	protected void toPlay()
	{
		toTitle();
		// This tap on the title starts play. The helper then waits for the stage state and also
		// for its GAMEPLAY phase, since the stage enters another phase first.
		device.tap(131, 404);
		waitState(GAMESTATE.GAME_STAGE_STATE);
		waitStage(GAMEPLAY);
	}

	/** Replaces the board with the given cells, each {row, col, type}, and the counts that go with them. */
	protected static void board(int[]... cells)
	{
		// The board is 7 rows by 14 columns. Every cell not listed stays 0, which the tests read
		// as empty. A cell listed twice keeps its last type but is counted twice.
		int[][] map = new int[7][14];
		int[] count = new int[18];
		for (int[] cell : cells)
		{
			map[cell[0]][cell[1]] = cell[2];
			// Plain types count at index type - 1 and item types from 50 up at index type - 35. So
			// type 1 goes to index 0, type 50 to index 15, and type 52 to index 17, the last of
			// the 18. The block count is simply the number of cells given.
			count[cell[2] > 15 ? cell[2] - 50 + 15 : cell[2] - 1]++;
		}
		set(stage(), "m_nTypeCount", count);
		set(stage(), "m_nBlockCount", cells.length);
		set(stage(), "m_nMapData", map);
	}

	protected void tapCell(int row, int col)
	{
		// Aims at the centre of a 50 x 74 cell, measured from the stage's map origin. Row 2, col 3
		// gives x = left + 175 and y = top + 185.
		device.tap((int) get(stage(), "m_nMapLeft") + col * 50 + 25, (int) get(stage(), "m_nMapTop") + row * 74 + 37);
	}

	protected static int[][] map()
	{
		return (int[][]) get(stage(), "m_nMapData");
	}

	protected boolean adShown()
	{
		return device.activity.findViewById(R.id.ad).getVisibility() == View.VISIBLE;
	}

	protected File file(String name)
	{
		return new File(device.activity.getFilesDir(), name);
	}

	protected long savedScore() throws Exception
	{
		return new DataSet(java.nio.file.Files.readAllBytes(file("gamedata.dat").toPath())).readLong();
	}

	static Object get(Object target, String name)
	{
		try
		{
			// Looks only at fields declared on the object's own class, not inherited ones. A
			// missing name or an access error becomes an AssertionError, so the test fails at
			// once.
			return field(target.getClass(), name).get(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value)
	{
		try
		{
			field(target.getClass(), name).set(target, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static Object call(Object target, String name, Object... args)
	{
		try
		{
			// Matches on name and argument count only and takes the first such declared method.
			// Boxed arguments such as false are unboxed by reflection for primitive parameters.
			for (Method method : target.getClass().getDeclaredMethods())
			{
				if (method.getName().equals(name) && method.getParameterCount() == args.length)
				{
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
			throw new NoSuchMethodException(name);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
