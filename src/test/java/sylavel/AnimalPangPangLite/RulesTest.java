/*
 * Checks the game's rules one at a time on the test thread. The @Before step builds GameActivity
 * with setup(), which never calls the surface callbacks, so the game thread never starts. Each
 * test instead calls Enter, the touch handlers, Draw and Logic itself, or runs one loop pass
 * through onePass. Boards come from GameTest.board and results are read from private fields by
 * reflection. GameTest's @After still runs after destroyActivity to clear the singletons, and with
 * no Device it skips closing.
 */
package sylavel.AnimalPangPangLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sylavel.AnimalPangPang.GamePopState.GamePopState;
import sylavel.AnimalPangPang.GameStageState.GameStageState;
import sylavel.AnimalPangPang.HelpState.HelpState;
import sylavel.AnimalPangPang.Interface.GameManager.GAMESTATE;
import sylavel.AnimalPangPang.Interface.GameState;
import sylavel.AnimalPangPang.OptionState.OptionState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.DataSet;
import sylavel.AnimalPangPang.Util.FileManager;

/**
 * The rules the jobs rest on. The activity is created without a surface, so no loop runs: each
 * test drives the states with touches and frames on its own thread, as the loop would.
 */
public class RulesTest extends GameTest
{
	/**
	 * Total play time for each stage, indexed by stage - 1: stage 1 gets 90 seconds and stage 20
	 * gets 30.
	 */
	private static final int[] PLAYTIME = {90, 90, 90, 90, 90, 85, 85, 85, 80, 80, 75, 70, 65, 60, 55, 50, 45, 40, 35, 30};
	/**
	 * Distinct plain block types on stages 1 to 10. From stage 11 on, the test expects 15.
	 */
	private static final int[] STAGE_BLOCKTYPE = {10, 11, 12, 13, 13, 13, 14, 14, 14, 14};

	/**
	 * An off-screen 800 x 480 target for Draw, the same size as the Device surface.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	private ActivityController<GameActivity> controller;

	@Before
	public void createActivity()
	{
		controller = Robolectric.buildActivity(GameActivity.class).setup();
	}

	@After
	public void destroyActivity()
	{
		controller.pause().stop().destroy();
	}

	private GameStageState play()
	{
		GameStageState stage = stage();
		stage.Enter();
		set(stage, "m_gameState", GAMEPLAY);
		return stage;
	}

	private void frame(GameState state)
	{
		// Draw runs before Logic, so each frame both renders and advances the state by one step.
		state.Draw(canvas);
		state.Logic();
	}

	private void frames(GameState state, int count)
	{
		for (int i = 0; i < count; i++)
		{
			frame(state);
		}
	}

	/** Draws frames until the condition holds. */
	private void framesUntil(GameState state, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + WAIT;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			frame(state);
			// Sleeps 30 ms between frames so that logic counting wall time, such as the clock,
			// moves forward.
			Thread.sleep(30);
		}
	}

	private void touch(GameState state, int x, int y)
	{
		// One event goes straight to both handlers, bypassing GameManager's touch flags, so a tap
		// takes effect without a loop.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		state.TouchPressed(event);
		state.TouchReleased(event);
	}

	private void touchCell(int row, int col)
	{
		touch(stage(), (int) get(stage(), "m_nMapLeft") + col * 50 + 25, (int) get(stage(), "m_nMapTop") + row * 74 + 37);
	}

	private void removePair(int row0, int col0, int row1, int col1)
	{
		touchCell(row0, col0);
		touchCell(row1, col1);
		// One frame after the two taps lets the stage carry out the removal the taps selected.
		frame(stage());
	}

	private static long score()
	{
		return (long) get(stage(), "m_nScore");
	}

	private static int pathType(int srow, int scol, int trow, int tcol)
	{
		call(stage(), "FindPath", srow, scol, trow, tcol);
		// The path kind read back is 0 for a straight line, 1 for one turn, 2 for two turns and 3
		// for no join, as the test below asserts.
		return (int) get(get(stage(), "m_Path"), "nType");
	}

	/**
	 * Crossed pairs: 3s at (2,2) and (3,3), 4s at (2,3) and (3,2), each pair blocked by the other.
	 * Only the type 1 pair at (5,10) and (5,11) can join.
	 */
	private static final int[][] DEADLOCK = {{2, 2, 3}, {2, 3, 4}, {3, 2, 4}, {3, 3, 3}, {5, 10, 1}, {5, 11, 1}};

	@Test
	public void findPathJoinsStraightOneTurnAndTwoTurnsAndRefusesTheRest()
	{
		play();
		// Same row with nothing between the two cells gives a straight path.
		board(new int[] {2, 2, 1}, new int[] {2, 5, 1});
		assertEquals(0, pathType(2, 2, 2, 5));
		board(new int[] {1, 1, 1}, new int[] {3, 4, 1});
		assertEquals(1, pathType(1, 1, 3, 4));
		// A type 9 blocker between two 1s on row 1 forces a detour.
		board(new int[] {1, 1, 1}, new int[] {1, 2, 9}, new int[] {1, 3, 1});
		assertEquals(2, pathType(1, 1, 1, 3));
		// The detour's first turn lies on row 0, above the blocker.
		assertEquals(0, ((Point[]) get(get(stage(), "m_Path"), "turn"))[0].y);
		board(DEADLOCK);
		assertEquals(3, pathType(2, 2, 3, 3));
		assertEquals(3, pathType(2, 3, 3, 2));
		// Cells of different types, and a cell paired with itself, are refused as well.
		assertEquals(3, pathType(2, 2, 2, 3));
		assertEquals(3, pathType(5, 10, 5, 10));
	}

	@Test
	public void removalScoresWithCombosInsideOneSecondUpToTheCap() throws Exception
	{
		play();
		board(new int[] {1, 1, 1}, new int[] {1, 2, 1}, new int[] {3, 1, 2}, new int[] {3, 2, 2},
				new int[] {5, 1, 3}, new int[] {5, 2, 3}, new int[] {5, 8, 4}, new int[] {5, 9, 4});
		removePair(1, 1, 1, 2);
		assertEquals(200, score());
		assertEquals(0, map()[1][1] + map()[1][2]);
		removePair(3, 1, 3, 2);
		// The second pair comes within a second of the first, so it is worth 300 instead of 200,
		// with combo count 1.
		assertEquals(500, score());
		assertEquals(1, get(stage(), "m_nComboCnt"));
		// Waiting past one second resets the combo, so the next pair is worth the base 200 again:
		// 500 + 200 = 700.
		Thread.sleep(1100);
		removePair(5, 1, 5, 2);
		assertEquals(700, score());
		assertEquals(0, get(stage(), "m_nComboCnt"));
		set(stage(), "m_nScore", 999900L);
		removePair(5, 8, 5, 9);
		// 999900 plus a pair would pass six digits, so the score stops at 999999.
		assertEquals(999999, score());
	}

	@Test
	public void hintAndTimeItemsAndAnEmptyButton()
	{
		GameStageState stage = play();
		// Plain pairs only: a hint on an item pair would give that item back.
		board(new int[] {2, 2, 1}, new int[] {2, 3, 1}, new int[] {4, 5, 2}, new int[] {4, 9, 2});
		call(stage, "Count_DeleteBlock", false);
		int[] items = (int[]) get(stage, "m_nItemCnt");
		Point[] hint = (Point[]) get(get(stage, "m_Hint"), "point");
		Point first = new Point(hint[0]);
		Point second = new Point(hint[1]);
		// The hint button removes the pair the hint points at, for 200.
		touch(stage, 50, 143);
		frame(stage);
		assertEquals(0, map()[first.y][first.x] + map()[second.y][second.x]);
		assertEquals(200, score());
		set(stage, "m_nTime", 85);
		// The time button adds to the clock: 85 + 5 = 90.
		touch(stage, 50, 234);
		assertEquals(90, get(stage, "m_nTime"));
		// The hint and time counts are spent to 0, and the mix count stays at 1.
		assertArrayEquals(new int[] {0, 0, 1}, items);
		set(stage, "m_nTime", 50);
		// With no time item left, the same press leaves the time at 50.
		touch(stage, 50, 234);
		assertEquals(50, get(stage, "m_nTime"));
	}

	@Test
	public void mixKeepsEachTypesCountAndChangesTheLayout()
	{
		GameStageState stage = play();
		int[][] before = Arrays.stream(map()).map(int[]::clone).toArray(int[][]::new);
		// Presses the mix button on the stage 1 board that Enter laid out.
		touch(stage, 50, 332);
		int[][] after = map();
		// Sorting every cell, zeros included, compares the multiset of types.
		assertEquals(sortedTypes(before), sortedTypes(after));
		assertFalse(Arrays.deepEquals(before, after));
		for (int row = 0; row < 7; row++)
		{
			for (int col = 0; col < 14; col++)
			{
				// Occupied cells stay occupied and empty ones stay empty; only the types move.
				assertEquals(before[row][col] == 0, after[row][col] == 0);
			}
		}
		assertEquals(0, ((int[]) get(stage, "m_nItemCnt"))[2]);
	}

	private static String sortedTypes(int[][] map)
	{
		return Arrays.toString(Arrays.stream(map).flatMapToInt(Arrays::stream).sorted().toArray());
	}

	@Test
	public void itemPairAddsOneItemUpToEight()
	{
		GameStageState stage = play();
		int[] items = (int[]) get(stage, "m_nItemCnt");
		// One short of the cap of 8 items.
		items[0] = 7;
		// Four cells of item type 50 make two item pairs. The type 1 pair leaves blocks on the
		// board after both are gone.
		board(new int[] {1, 1, 50}, new int[] {1, 2, 50}, new int[] {3, 1, 50}, new int[] {3, 2, 50}, new int[] {5, 5, 1}, new int[] {5, 6, 1});
		removePair(1, 1, 1, 2);
		assertEquals(8, items[0]);
		removePair(3, 1, 3, 2);
		// The count is already at 8, so the second item pair adds nothing.
		assertEquals(8, items[0]);
	}

	@Test
	public void noMoveWithoutAMixItemEndsTheGame() throws Exception
	{
		GameStageState stage = play();
		((int[]) get(stage, "m_nItemCnt"))[2] = 0;
		board(DEADLOCK);
		removePair(5, 10, 5, 11);
		assertTrue((boolean) get(stage, "m_bMixPopup"));
		framesUntil(stage, () -> (int) get(stage, "m_gameState") != GAMEPLAY);
		assertEquals(GAMEOVER, get(stage, "m_gameState"));
	}

	@Test
	public void eachStageTakesItsTimeTypesItemBackgroundAndMusic()
	{
		GameStageState stage = play();
		for (int next = 2; next <= 20; next++)
		{
			Object background = get(stage, "m_ImgStageBG");
			Object music = ((Object[]) get(stage, "m_SndGameBg"))[0];
			set(stage, "m_gameState", GAMECLEAR);
			set(stage, "m_nAniCnt", 5);
			set(stage, "m_nBlockCount", 0);
			// Forcing GAMECLEAR, the animation count and an empty board lets one touch move on to
			// the next stage without playing it.
			touch(stage, 400, 240);
			assertEquals(next, get(stage, "m_nStage"));
			assertEquals(PLAYTIME[next - 1], get(stage, "m_nTotalTime"));
			Set<Integer> blocks = new HashSet<>();
			int items = 0;
			for (int[] row : map())
			{
				for (int type : row)
				{
					// The item type cycles through 50, 51 and 52 by stage: (next - 1) % 3 + 50
					// gives 51 for stage 2 and 50 for stage 4.
					if (type == (next - 1) % 3 + 50)
					{
						items++;
					}
					else if (type > 0)
					{
						blocks.add(type);
					}
				}
			}
			assertEquals(next <= 10 ? STAGE_BLOCKTYPE[next - 1] : 15, blocks.size());
			assertEquals(2, items);
			// The background changes on entering stages 4, 7, 10, 13 and 17, and the music only on
			// 7 and 13. Both are checked by reference against the objects held before the touch.
			boolean group = next == 4 || next == 7 || next == 10 || next == 13 || next == 17;
			assertEquals(group, background != get(stage, "m_ImgStageBG"));
			assertEquals(next == 7 || next == 13, music != ((Object[]) get(stage, "m_SndGameBg"))[0]);
		}
	}

	@Test
	public void dataSetRoundTrips()
	{
		DataSet out = new DataSet(32);
		out.writeBoolean(true);
		out.writeShort(-2);
		out.writeInt(-123456);
		out.writeLong(-9876543210L);
		out.writeString("abc");
		out.writeString("");
		DataSet in = new DataSet(out.getBytes());
		assertTrue(in.readBoolean());
		assertEquals(-2, in.readShort());
		assertEquals(-123456, in.readInt());
		assertEquals(-9876543210L, in.readLong());
		assertEquals("abc", in.readString());
		// The empty string comes back as a single space. The other values return unchanged, in the
		// order they were written.
		assertEquals(" ", in.readString());
	}

	@Test
	public void fileManagerCreatesANewFileEmptyAndReplacesOnWrite()
	{
		FileManager files = new FileManager(RuntimeEnvironment.getApplication());
		// A file that does not exist reads as zero bytes.
		assertEquals(0, files.FileRead("new.dat").length);
		files.FileWrite("new.dat", new byte[] {1, 2});
		// The second write replaces the first rather than appending to it.
		files.FileWrite("new.dat", new byte[] {3});
		assertArrayEquals(new byte[] {3}, files.FileRead("new.dat"));
	}

	@Test
	public void volumeKeysAreSwappedAndReportedOnReleaseOrRepeat()
	{
		GameActivity activity = controller.get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Nothing is reported on the press itself; the release reports the opposite volume key.
		assertFalse(game().m_bKeyEvent);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(game().m_bKeyEvent);
		assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, game().m_KeyCode);
		game().m_bKeyEvent = false;
		// A repeated press, with repeat count 1, is reported at once, again swapped.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 1));
		assertTrue(game().m_bKeyEvent);
		assertEquals(KeyEvent.KEYCODE_VOLUME_UP, game().m_KeyCode);
		// Back is consumed by the activity.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void oneLoopPassAppliesChangeThenPushThenPop() throws Exception
	{
		// The exit flag makes the loop end after a single pass.
		game().m_bExit = true;
		game().ChangeState(TitleState.GetSingleton());
		game().PushState(HelpState.GetSingleton());
		// Change, push and pop requested together resolve in that order within one pass, leaving
		// only the title.
		game().PopState();
		onePass();
		assertEquals(Arrays.asList(TitleState.GetSingleton()), game().m_State);
		game().ChangeState(OptionState.GetSingleton());
		game().PushState(HelpState.GetSingleton());
		onePass();
		assertEquals(Arrays.asList(OptionState.GetSingleton(), HelpState.GetSingleton()), game().m_State);
	}

	@Test
	public void theLoopTakesATouchThatAndroidHasRecycledSince() throws Exception
	{
		game().m_bExit = true;
		game().ChangeState(TitleState.GetSingleton());
		onePass();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 131, 404, 0);
		game().dispatchTouchEvent(down);
		// Android recycles the event after dispatch, and the next event reuses it.
		down.recycle();
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		onePass();
		// The loop must keep the coordinates it was handed at dispatch. A menu index of 1 shows
		// the title saw the tap at 131, 404, not the reused event's 5, 5.
		assertEquals(1, get(TitleState.GetSingleton(), "m_SelectMenu"));
	}

	/**
	 * One pass of the game's loop on this thread: with the exit flag set, the loop ends after it.
	 * Like a loop on a new surface, it goes on with the state on top. No surface exists here, so
	 * the pass has no canvas and draws nothing.
	 */
	private static void onePass() throws Exception
	{
		// The loop class is not reachable from here, so it is built by reflection and set as the
		// game's update runnable. It then runs on this thread.
		java.lang.reflect.Constructor<?> make = Class.forName("sylavel.AnimalPangPang.Interface.Update").getDeclaredConstructor();
		make.setAccessible(true);
		Runnable pass = (Runnable) make.newInstance();
		set(game(), "m_updateThread", pass);
		if (!game().m_State.empty())
		{
			call(pass, "ChangeUpdateState", game().m_State.lastElement());
		}
		pass.run();
	}

	@Test
	public void optionsBackRestoresSoundAndResetRowWorksOnlyFromTheTitle()
	{
		OptionState options = OptionState.GetSingleton();
		// An old state of TITLE tells the options screen it was opened from the title.
		game().SetState(GAMESTATE.TITLE_STATE);
		options.Enter();
		touch(options, 400, 167);
		assertFalse(game().GetSoundOn());
		// Back restores the sound setting held on entry and requests a state change.
		touch(options, 182, 421);
		frames(options, 3);
		assertTrue(game().GetSoundOn());
		assertTrue(game().m_bChangestate);
		options.Exit();
		game().m_bChangestate = false;
		game().SetState(GAMESTATE.GAME_POP_STATE);
		options.Enter();
		// Opened from the pause popup, the reset row requests no push.
		touch(options, 400, 299);
		frames(options, 3);
		assertFalse(game().m_bPushstate);
		touch(options, 182, 421);
		frames(options, 3);
		assertTrue(game().m_bPopstate);
	}

	@Test
	public void resetPopupNoClosesWithoutResetting()
	{
		game().SaveScore(55);
		game().SetPopupType(1);
		GamePopState popup = GamePopState.GetSingleton();
		popup.Enter();
		touch(popup, 209, 437);
		frames(popup, 3);
		assertEquals(1, get(popup, "m_nResetIndex"));
		// The No button closes the popup after the first confirmation, and the saved best score
		// stays 55.
		touch(popup, 591, 437);
		frames(popup, 3);
		assertTrue(game().m_bPopstate);
		assertEquals(55, game().GetHighScore());
	}
}
