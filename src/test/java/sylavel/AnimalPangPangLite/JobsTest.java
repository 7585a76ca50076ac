/*
 * Drives the whole app through Device with a live game thread. Each test reaches a screen with
 * toTitle or toPlay, taps at screen coordinates or sends keys, then waits on the game state or on
 * private fields until the expected change shows. Boards are replaced with GameTest.board right
 * after play begins, so a test decides which pairs exist. File checks read config.dat and
 * gamedata.dat from the activity's files directory.
 */
package sylavel.AnimalPangPangLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sylavel.AnimalPangPang.GamePopState.GamePopState;
import sylavel.AnimalPangPang.HelpState.HelpState;
import sylavel.AnimalPangPang.Interface.GameManager.GAMESTATE;
import sylavel.AnimalPangPang.Interface.GameManager.LANGUAGE;
import sylavel.AnimalPangPang.OptionState.OptionState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.MediaManager;

/** One short test for each job of the game, through GameActivity and the game's own loop. */
public class JobsTest extends GameTest
{
	@Test
	public void launchLoadsDataRegistersSoundsAndShowsIntroThenTitle()
	{
		device = new Device().start();
		assertTrue(game().GetSoundOn());
		assertEquals(0, game().GetHighScore());
		// Thirteen sound effects are in the effect manager's map by the time start returns.
		assertEquals(13, ((Map<?, ?>) get(game().m_SoundEffectMgr, "mSoundPoolMap")).size());
		assertTrue(file("config.dat").exists() && file("gamedata.dat").exists());
		waitState(GAMESTATE.TITLE_STATE);
		// The previous state recorded on reaching the title shows the game passed through the
		// intro.
		assertEquals(GAMESTATE.INTRO_STATE, game().GetOldState());
	}

	@Test
	public void titlePlaysMusicShowsAdAndOpensTheChosenScreen()
	{
		toTitle();
		MediaManager music = (MediaManager) get(TitleState.GetSingleton(), "m_SndTitleBg");
		assertTrue(music.IsPlaying() && music.IsLoop());
		device.waitFor("ad shown", WAIT, this::adShown);
		// A tap away from every button, followed by 300 ms of running, must leave the title where
		// it was.
		device.tap(400, 300);
		device.run(300);
		assertEquals(GAMESTATE.TITLE_STATE, game().GetCurrentState());
		device.tap(483, 403);
		waitState(GAMESTATE.HELP_STATE);
	}

	@Test
	public void playRemovesAJoinedPairAndCountsTheTimeDown()
	{
		toPlay();
		// Two type 1 cells side by side form the pair the taps join. The type 2 pair leaves blocks
		// on the board after that removal.
		board(new int[] {2, 2, 1}, new int[] {2, 3, 1}, new int[] {4, 5, 2}, new int[] {4, 9, 2});
		tapCell(2, 2);
		tapCell(2, 3);
		device.waitFor("pair removed", WAIT, () -> map()[2][2] == 0 && map()[2][3] == 0);
		// One plain pair scores 200.
		assertEquals(200L, get(stage(), "m_nScore"));
		device.waitFor("clock", WAIT, () -> (int) get(stage(), "m_nTime") < (int) get(stage(), "m_nTotalTime"));
	}

	@Test
	public void hintItemRemovesTheHintPair()
	{
		toPlay();
		// Plain pairs only: a hint on an item pair would give that item back.
		board(new int[] {2, 2, 1}, new int[] {2, 3, 1}, new int[] {4, 5, 2}, new int[] {4, 9, 2});
		// Called by reflection so the hint points at a pair before the tap. The points are copied
		// because the stage may overwrite its hint array once the pair is gone.
		call(stage(), "Count_DeleteBlock", false);
		Point[] hint = (Point[]) get(get(stage(), "m_Hint"), "point");
		Point first = new Point(hint[0]);
		Point second = new Point(hint[1]);
		// This is the live item array, so reading it after the tap shows the hint count spent down
		// to 0.
		int[] items = (int[]) get(stage(), "m_nItemCnt");
		device.tap(50, 143);
		device.waitFor("hint pair removed", WAIT, () -> map()[first.y][first.x] == 0 && map()[second.y][second.x] == 0);
		assertEquals(200L, get(stage(), "m_nScore"));
		assertEquals(0, items[0]);
	}

	@Test
	public void noMoveLeftShowsTheMixPopupThenMixes()
	{
		toPlay();
		// The 3s and 4s sit on crossed corners of a square, so neither pair can join through the
		// other. Removing the type 1 pair therefore leaves no move.
		board(new int[] {2, 2, 3}, new int[] {2, 3, 4}, new int[] {3, 2, 4}, new int[] {3, 3, 3}, new int[] {5, 10, 1}, new int[] {5, 11, 1});
		tapCell(5, 10);
		tapCell(5, 11);
		device.waitFor("mix popup", WAIT, () -> (boolean) get(stage(), "m_bMixPopup"));
		// The popup closes before the mix runs, so wait for the pairs that the mix leaves.
		device.waitFor("mixed", WAIT, () -> !(boolean) get(stage(), "m_bMixPopup") && (int) get(stage(), "m_nDelCount") > 0);
		// The mix item has been spent.
		assertEquals(0, ((int[]) get(stage(), "m_nItemCnt"))[2]);
		assertEquals(GAMEPLAY, get(stage(), "m_gameState"));
	}

	@Test
	public void clearedStageLeadsToTheNextStage()
	{
		toPlay();
		// A single pair: removing it empties the board and clears stage 1.
		board(new int[] {3, 4, 1}, new int[] {3, 5, 1});
		tapCell(3, 4);
		tapCell(3, 5);
		waitStage(GAMECLEAR);
		// The clear screen ignores taps until its animation counter reaches 5.
		device.waitFor("tap allowed", WAIT, () -> (int) get(stage(), "m_nAniCnt") >= 5);
		device.tap(400, 240);
		waitStage(GAMESTART);
		assertEquals(2, get(stage(), "m_nStage"));
		// Stage 2 starts with 90 seconds and a full board of 60 blocks. A score above the pair's
		// 200, still a multiple of 100, shows points were added on clearing.
		assertEquals(90, get(stage(), "m_nTime"));
		assertEquals(0, (long) get(stage(), "m_nScore") % 100);
		assertTrue((long) get(stage(), "m_nScore") > 200);
		assertEquals(60, get(stage(), "m_nBlockCount"));
	}

	@Test
	public void gameOverSavesTheBestScoreAndOffersTheMenu() throws Exception
	{
		toPlay();
		set(stage(), "m_nScore", 500L);
		set(stage(), "m_nTime", 1);
		// With one second left, the clock runs out on its own. The best score must already be in
		// gamedata.dat at GAMEOVER, before the menu appears.
		waitStage(GAMEOVER);
		assertEquals(500, savedScore());
		waitStage(GAMEOVERMENU);
		device.tap(400, 248);
		waitState(GAMESTATE.TITLE_STATE);
		assertEquals(500, game().GetHighScore());
	}

	@Test
	public void clearingStageTwentyTalliesSavesAndEnds() throws Exception
	{
		toPlay();
		set(stage(), "m_nStage", 20);
		set(stage(), "m_nTime", 5);
		board(new int[] {3, 4, 1}, new int[] {3, 5, 1});
		tapCell(3, 4);
		tapCell(3, 5);
		// Stage 20 is the last one, so clearing it leads to GAMEENDING rather than GAMECLEAR.
		waitStage(GAMEENDING);
		device.waitFor("tally", WAIT, () -> !(boolean) get(stage(), "m_bEndingSum"));
		// The tally drains the 5 remaining seconds into the score. Time ends at 0, and the saved
		// score, equal to the stage's, is above the pair's 200.
		assertEquals(0, get(stage(), "m_nTime"));
		assertEquals((long) get(stage(), "m_nScore"), savedScore());
		assertTrue(savedScore() > 200);
		device.tap(400, 373);
		waitState(GAMESTATE.TITLE_STATE);
	}

	@Test
	public void pausePopupPausesTheStageAndResumes()
	{
		toPlay();
		Object clock = get(stage(), "m_TPlayTime");
		device.tap(50, 408);
		waitState(GAMESTATE.GAME_POP_STATE);
		// The popup is pushed over the stage rather than replacing it, so the stack holds both
		// while the play clock is paused.
		assertEquals(2, game().m_State.size());
		assertTrue((boolean) get(clock, "m_bPause"));
		device.tap(400, 121);
		device.waitFor("popup closed, clock running", WAIT, () -> game().m_State.size() == 1 && !(boolean) get(clock, "m_bPause"));
	}

	/** Title → options, the sound row turns sound off, OK saves and goes back to the title. */
	private void turnSoundOffInOptions()
	{
		device.tap(307, 420);
		waitState(GAMESTATE.OPTION_STATE);
		device.tap(400, 167);
		assertFalse(game().GetSoundOn());
		device.tap(620, 421);
		waitState(GAMESTATE.TITLE_STATE);
	}

	@Test
	public void optionsTogglesSoundAndOkSavesIt() throws Exception
	{
		toTitle();
		turnSoundOffInOptions();
		// The whole config file is one byte, 0 for sound off.
		assertArrayEquals(new byte[] {0}, Files.readAllBytes(file("config.dat").toPath()));
	}

	@Test
	public void dataResetAsksTwiceThenSavesZero() throws Exception
	{
		toTitle();
		// A nonzero best score is saved first, so reading 0 after the second confirmation shows
		// the reset wrote it.
		game().SaveScore(1234);
		device.tap(307, 420);
		waitState(GAMESTATE.OPTION_STATE);
		device.tap(400, 299);
		waitState(GAMESTATE.GAME_POP_STATE);
		device.tap(209, 437);
		device.waitFor("second text", WAIT, () -> (int) get(GamePopState.GetSingleton(), "m_nResetIndex") == 1);
		device.tap(209, 437);
		device.waitFor("last text", WAIT, () -> (int) get(GamePopState.GetSingleton(), "m_nResetIndex") == 2);
		// The reset has already taken effect on the last text, before the popup is closed.
		assertEquals(0, savedScore());
		device.tap(400, 437);
		device.waitFor("back to options", WAIT, () -> game().m_State.lastElement() == OptionState.GetSingleton());
	}

	@Test
	public void helpGoesBackToTheTitleOrThePausePopup()
	{
		toTitle();
		device.tap(483, 403);
		waitState(GAMESTATE.HELP_STATE);
		device.tap(400, 421);
		waitState(GAMESTATE.TITLE_STATE);
		device.tap(131, 404);
		waitStage(GAMEPLAY);
		device.tap(50, 408);
		waitState(GAMESTATE.GAME_POP_STATE);
		// Help opened from the pause popup is pushed on top of it, so leaving help must return to
		// the popup, not the title.
		device.tap(400, 307);
		waitState(GAMESTATE.HELP_STATE);
		device.tap(400, 421);
		device.waitFor("back to the popup", WAIT, () -> game().m_State.lastElement() == GamePopState.GetSingleton());
	}

	@Test
	public void exitEndsTheLoopAndTearsDown() throws Exception
	{
		toTitle();
		TitleState title = TitleState.GetSingleton();
		Thread loop = game().GetThread();
		device.tap(659, 421);
		// finished() runs the main looper on each poll, so the finish request posted from the game
		// thread is seen.
		device.waitFor("finish", WAIT, device::finished);
		loop.join(WAIT);
		assertFalse(loop.isAlive());
		device.close();
		// After close there is no game singleton and the title singleton is a new one, so nothing
		// from this run carries over.
		assertNull(game());
		assertNotSame(title, TitleState.GetSingleton());
	}

	@Test
	public void volumeKeysAreSwappedTurnSoundOnAndStartTheMusic()
	{
		toTitle();
		MediaManager music = (MediaManager) get(TitleState.GetSingleton(), "m_SndTitleBg");
		// Music is stopped and sound turned off first, so both coming back afterwards must be
		// caused by the key.
		music.Stop();
		game().SoundOff();
		AudioManager audio = (AudioManager) device.activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The volume keys are swapped: volume down raises the music stream by one step, and volume
		// up lowers it back.
		device.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		device.waitFor("louder", WAIT, () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume + 1);
		device.waitFor("music", WAIT, music::IsPlaying);
		assertTrue(game().GetSoundOn());
		device.key(KeyEvent.KEYCODE_VOLUME_UP);
		device.waitFor("softer", WAIT, () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume);
	}

	@Test
	public void pausingTheAppPausesTheStageAndASilentRingerTurnsSoundOff()
	{
		toPlay();
		SensorManager sensors = (SensorManager) device.activity.getSystemService(Context.SENSOR_SERVICE);
		Object clock = get(stage(), "m_TPlayTime");
		// While the activity runs, the game itself is the registered sensor listener, and pause
		// unregisters it.
		assertTrue(shadowOf(sensors).hasListener(game()));
		device.pause();
		assertFalse(shadowOf(sensors).hasListener(game()));
		assertTrue((boolean) get(clock, "m_bPause"));
		((AudioManager) device.activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		device.resume();
		assertTrue(shadowOf(sensors).hasListener(game()));
		assertFalse((boolean) get(clock, "m_bPause"));
		assertFalse(game().GetSoundOn());
	}

	@Test
	public void bestScoreAndSoundSettingSurviveARestart() throws Exception
	{
		toTitle();
		turnSoundOffInOptions();
		game().SaveScore(4321);
		device.close();
		// A fresh Device reloads the config.dat and gamedata.dat written by the first run.
		device = new Device().start();
		assertFalse(game().GetSoundOn());
		assertEquals(4321, game().GetHighScore());
	}

	@Test
	public void koreanDeviceGetsKoreanArtAndTwoHelpPages()
	{
		// The qualifiers are set before the activity is built, so the game reads the Korean locale
		// at launch.
		RuntimeEnvironment.setQualifiers("+ko-rKR");
		toTitle();
		assertEquals(LANGUAGE.KOREA, game().GetLanguage());
		assertNotNull(get(TitleState.GetSingleton(), "m_rating"));
		device.tap(483, 403);
		waitState(GAMESTATE.HELP_STATE);
		// This tap turns the help page. The Korean help must reach a second page that holds a
		// grade image.
		device.tap(716, 242);
		device.waitFor("second page", WAIT, () -> (int) get(HelpState.GetSingleton(), "m_nPage") == 1);
		assertNotNull(get(HelpState.GetSingleton(), "m_ImgGrade"));
	}

	@Test
	public void adShowsOnTheTitleAndHidesInPlay()
	{
		toTitle();
		device.waitFor("ad shown", WAIT, this::adShown);
		device.tap(131, 404);
		waitStage(GAMEPLAY);
		device.waitFor("ad hidden", WAIT, () -> !adShown());
	}
}
