package sylavel.AnimalPangPangLite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import sylavel.AnimalPangPang.Interface.GameManager;

/**
 * The phone's part that Robolectric leaves out, and nothing more: an 800 x 480 surface whose
 * holder hands out a canvas and keeps the posted frame, the surface callbacks at the times Android
 * makes them, playable raw sounds, an orientation sensor, and touches and keys sent through the
 * views. The game itself runs on its own thread as on a phone.
 */
public class Device
{
	/** Every SurfaceView gets a holder that draws into a bitmap (registered in robolectric.properties). */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView
	{
		final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder()
		{
			return holder;
		}
	}

	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder
	{
		private final Bitmap drawing = Bitmap.createBitmap(GameManager.SCREEN_WIDTH, GameManager.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		private Bitmap posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
		/** As on Android, there is no canvas before the surface is created or after it is destroyed. */
		volatile boolean created;

		@Override
		public Canvas lockCanvas()
		{
			return created ? new Canvas(drawing) : null;
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas)
		{
			posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
		}

		public synchronized Bitmap frame()
		{
			return posted;
		}
	}

	public ActivityController<GameActivity> controller;
	public GameActivity activity;
	private Holder holder;
	private boolean paused;

	public Device start()
	{
		Context app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null)
		{
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		}

		paused = false;
		controller = Robolectric.buildActivity(GameActivity.class).create().start().resume().visible();
		activity = controller.get();
		holder = ((Surface) Shadow.extract(GameManager.GetSingleton())).holder;
		holder.created = true;
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
		{
			callback.surfaceCreated(holder);
		}
		controller.windowFocusChanged(true);
		return this;
	}

	public void tap(int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		GameManager game = GameManager.GetSingleton();
		// The game keeps only the latest touch of each kind, so a finger waits until it is taken.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		waitFor("touch down taken", 5000, () -> !game.m_bTouchEventDown);
		game.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor("touch up taken", 5000, () -> !game.m_bTouchEventUp);
	}

	public void key(int keyCode)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Lets the game's thread run for ms while the main looper runs what it posts. */
	public void run(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			idle();
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		while (System.currentTimeMillis() < end);
		idle();
	}

	/** Runs until the condition holds, failing after timeoutMs. */
	public void waitFor(String what, long timeoutMs, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			run(10);
		}
	}

	public void shot(String file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			holder.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public void pause()
	{
		paused = true;
		controller.pause();
		controller.windowFocusChanged(false);
	}

	public void resume()
	{
		paused = false;
		controller.resume();
		controller.windowFocusChanged(true);
	}

	/** Closes the activity as Android does once it is finishing or left: the surface goes before onDestroy. */
	public void close() throws InterruptedException
	{
		if (!paused)
		{
			controller.pause();
		}
		Thread loop = GameManager.GetSingleton().GetThread();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
		{
			callback.surfaceDestroyed(holder);
		}
		holder.created = false;
		if (loop != null)
		{
			loop.join(2000);
		}
		controller.stop().destroy();
		idle();
	}

	public boolean finished()
	{
		idle();
		return activity.isFinishing();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
