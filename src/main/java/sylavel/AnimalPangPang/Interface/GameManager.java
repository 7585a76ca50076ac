/*
 * Hosts the game on a SurfaceView as one shared instance and runs a stack of GameState screens,
 * driven by the Update runnable on its own thread. UI-side callers only raise request flags
 * (ChangeState, PushState, PopState) and leave input events in public fields. On each pass the
 * Update loop applies the requests through ChangeUpdate, PushUpdate or PopUpdate, gives the new
 * top state to the loop and delivers the stored input. surfaceCreated starts the loop, beginning
 * with the intro state when the stack is empty, and surfaceDestroyed stops it. It also holds the
 * sound switch and high score, saved through FileManager in config.dat and gamedata.dat, the
 * language taken from the device locale and fixed 800 by 480 screen constants.
 */
package sylavel.AnimalPangPang.Interface;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Stack;

import sylavel.AnimalPangPang.IntroState.IntroState;
import sylavel.AnimalPangPang.Util.DataSet;
import sylavel.AnimalPangPang.Util.FileManager;
import sylavel.AnimalPangPang.Util.SoundEffectManager;
import sylavel.AnimalPangPangLite.GameActivity;
import sylavel.AnimalPangPangLite.R;

public class GameManager extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener 
{
	/**
	 * Shared instance returned by GetSingleton; filled by InitGameManager or by the layout
	 * constructor while still empty, and cleared by DestroyGameManager.
	 */
	private static GameManager				m_sGamemanager		= null;
	/**
	 * Activity handed to InitGameManager; the Update loop calls finish on it once m_bExit is set.
	 */
	private static GameActivity				m_GameActivity		= null;
	private SurfaceHolder					m_holder			= null;
	private Thread							m_mainThread		= null;
	private Update							m_updateThread		= null;
	/**
	 * The last element is the active state that gets Logic and input, while every element is drawn
	 * each pass from bottom to top; public because Update reads it directly.
	 */
	public Stack<GameState> 				m_State 			= null;
	
	private LANGUAGE						m_Language;

	/**
	 * Update sleeps 1000/30 = 33 ms (integer division) after each pass, on top of the pass's own
	 * work time.
	 */
	public final int						GAME_FPS			= 30;

	public final boolean					GAME_DEBUG_MODE		= false;

	public final boolean					GAME_SENSOR_MODE	= true;

	/**
	 * Request flags set on the calling thread and cleared on the Update thread at the start of
	 * ChangeUpdate, PushUpdate and PopUpdate.
	 */
	public boolean 							m_bChangestate;
	public boolean							m_bPushstate;
	public boolean							m_bPopstate;

	/**
	 * Set by onTouchEvent on the UI thread and cleared by Update just before it hands the matching
	 * stored event to the top state.
	 */
	public volatile boolean					m_bTouchEventDown	= false;
	public volatile boolean					m_bTouchEventUp		= false;
	public volatile boolean					m_bTouchEventMove	= false;
	/**
	 * Set by the key handlers; Update clears it before adjusting the volume and forwarding the
	 * key.
	 */
	public boolean							m_bKeyEvent			= false;

	/**
	 * Pending targets read by ChangeUpdate and PushUpdate on the loop's next pass.
	 */
	private GameState						m_changeState;
	private GameState						m_pushState;
	/**
	 * Holds POPUP_PAUSE or POPUP_RESET for states to read; nothing here acts on it.
	 */
	private int								m_popupType;

	public MotionEvent						m_TouchEventDown;
	public MotionEvent						m_TouchEventUp;
	public MotionEvent						m_TouchEventMove;
	public int								m_KeyCode;
	public KeyEvent							m_KeyEvent;
	
	public float							m_sensor_yaw;
	public float							m_sensor_roll;
	public float							m_sensor_pitch;
	
	private GAMESTATE						m_currentState;
	private GAMESTATE						m_oldState;

	/**
	 * Canvas locked by Update for the current pass; null when the lock returns no canvas.
	 */
	public Canvas							m_canvas;
	/**
	 * Pass counters used by Update's debug display and reset there when its one-second timer
	 * fires.
	 */
	public int								m_fpsCount;
	public int								m_gameCount;

	private FileManager						m_FileMgr = null;

	public long								m_totalPlayTime;

	private Context							m_context = null;
	private long							m_nHighScore;
	
	private boolean							m_bSoundON;
	public SoundEffectManager				m_SoundEffectMgr;
	
	/**
	 * When true, the Update loop stops after its current pass and finishes the activity.
	 */
	public boolean							m_bExit = false;
	
	public void SetContext(Context _context)
	{
		m_context = _context;
	}

	/**
	 * Used only by InitGameManager, which stores the result as the shared instance; unlike the
	 * layout constructor it does not assign m_sGamemanager itself.
	 */
	private GameManager(Context context)
	{
		super(context);
		m_context = context;

		if (m_FileMgr == null)
		{
			m_FileMgr = new FileManager(m_context);
		}

		init();
	}

	/**
	 * Layout constructor; it registers itself as the shared instance only if none exists, so
	 * GetSingleton keeps returning the first instance made.
	 */
	public GameManager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_context =  context;
		
		if (m_sGamemanager == null)
		{
			m_sGamemanager = this;
			
		}

		if (m_FileMgr == null)
		{
			m_FileMgr = new FileManager(m_context);
		}

		init();
	}

	/**
	 * 각종 버퍼들을 초기화 한다
	 */
	private void init()
	{
		if (m_holder == null)
		{
			// Registering as the holder callback is what routes surfaceCreated and
			// surfaceDestroyed to this view, and so starts and stops the loop.
			m_holder = getHolder();
			m_holder.addCallback(this);
		
			m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		}

		if (m_State == null) 
		{
			m_State = new Stack<>();
			m_State.clear();
		}
		
		// Lets the view keep key focus in touch mode, so volume keys still reach onKeyDown while
		// the screen is being touched.
		setFocusableInTouchMode(true);
		
		m_fpsCount = 0;
		m_gameCount = 0;
		m_totalPlayTime = 0;

		// Country "KR" (for example locale ko_KR) selects KOREA; any other country, such as US in
		// en_US, selects ENGLISH.
		if (m_context.getResources().getConfiguration().locale.getCountry().equals("KR"))
		{
			m_Language = LANGUAGE.KOREA;
		}
		else
		{
			m_Language = LANGUAGE.ENGLISH;
		}
	}

	/**
	 * 외부로 부터 GameActivity를 받아 GameManager의 인스턴스를 생성한다(싱글톤 생성자)
	 * @param context
	 */
	static public void InitGameManager(GameActivity context)
	{
		// The activity is stored even when the instance already exists, so the latest activity is
		// the one finished on exit.
		m_GameActivity = context;
		
		if (m_sGamemanager == null)
		{
			m_sGamemanager = new GameManager(context);
		}
	}

	/**
	 * 화면이 생성되면 처음 실행하는 함수 - 업데이트 매니저를 생성하고 쓰레드를 동작시킨다. - 최초에는 인트로 화면을 전환한다
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		 Log.i("Test", " surfaceCreated ");
		// surfaceDestroyed nulls both references, so each new surface gets a fresh Update and
		// Thread; a Java Thread cannot be started twice.
		if (m_updateThread == null)
		{
			m_updateThread = new Update();
		}

		if (m_mainThread == null)
		{
			m_mainThread = new Thread(m_updateThread);
		}
			
		// On the first surface the intro is queued as a change request that the loop applies on
		// its first pass; on a later surface the loop resumes the state already on top without
		// calling Enter again.
		if (m_State.empty())
		{
			Start(IntroState.GetSingleton());
			m_mainThread.start();
		}
		else 
		{
			m_updateThread.ChangeUpdateState(m_State.lastElement()); 
			m_mainThread.start();
		}

		setFocusable(true);
	
	}

	/**
	 * SurfaveView 변경 될때 업데이트할 사항이 있으면 기재합니다 (없어도 기재 필요)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}

	/**
	 * 화면이 종료될때 실행되는 함수.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		 Log.i("Test", " surfaceDestroyed ");
		// Only clears the loop flag and returns without waiting; the loop ends when it next checks
		// the flag.
		m_updateThread.SetUpdate(false);
		
		if (m_mainThread != null)
		{
			m_mainThread = null;
		}

		if (m_updateThread != null)
		{
			m_updateThread = null;
		}
		
	}

	/**
	 * 최초 실행 한번만 실행되는 함수
	 */
	void Start(GameState _state)
	{
		ChangeState(_state);
	}

	/**
	 * 상태를 전환하기 위해서 외부에서 호출하는 함수 상태를 전환시키기 위해 업데이트 쓰레드에서 변경 사항을 업데이트 시킨다.
	 */
	public void ChangeState(GameState _state)
	{
		// Only records the request. A second call before the loop's next pass replaces the target,
		// so only the last one takes effect.
		m_bChangestate = true;
		m_changeState = _state;
	}

	/**
	 * 현재의 상태를 일시 정지 시키고 새로운 상태를 생성한다.
	 */
	public void PushState(GameState _state)
	{
		m_bPushstate = true;
		m_pushState = _state;
	}

	/**
	 * 현재의 상태를 종료 시키고 이전의 상태를 실행 시킨다.
	 */
	public void PopState()
	{
		// Several calls before the next pass collapse into a single pop.
		m_bPopstate = true;
	}

	/**
	 * 현재의 상태를 종료시키고 상태를 생성하는 함수(Update 쓰레드)
	 */
	public void ChangeUpdate()
	{
		m_bChangestate = false;
		// Every state is exited from the top down before the new one enters; for example [Title,
		// Popup] gives Popup.Exit, Title.Exit, then [target].
		while (!m_State.empty())
		{
			m_State.lastElement().Exit();
			m_State.pop();
		}
		m_State.push(m_changeState);
		m_State.lastElement().Enter();
		m_updateThread.ChangeUpdateState(m_State.lastElement());
	}
	
	/**
	 * 현재 상태를 일시 정지하고 새로운 상태를 생성하는 함수(Update 쓰레드)
	 */
	public void PushUpdate()
	{
		m_bPushstate = false;
		// The state below is paused rather than exited, so it keeps being drawn under the new top
		// state.
		if (!m_State.empty())
		{
			m_State.lastElement().Pause();
		}

		m_State.push(m_pushState);
		m_State.lastElement().Enter();
		m_updateThread.ChangeUpdateState(m_State.lastElement());
	}

	/**
	 * 현재 상태를 끝내고 이전 상태를 회복시키는 함수(Update 쓰레드)
	 */
	public void PopUpdate()
	{
		m_bPopstate = false;
		// The revealed state gets Resume, not Enter. Popping the only state leaves the stack
		// empty, and lastElement then throws NoSuchElementException, so a pop needs a state
		// beneath it.
		if (!m_State.empty())
		{
			m_State.lastElement().Exit();
			m_State.pop();
		}

		if (!m_State.empty())
		{
			m_State.lastElement().Resume();
		}
		m_updateThread.ChangeUpdateState(m_State.lastElement());
	}

	/**
	 * 프로그램 종료시 꼭!!!! 종료 신호를 보내줘야 한다. (메인 액티비티나 서비스에서 종료 신호가 올 경우)
	 */
	public void DestroyGameManager()
	{
		Log.i("Exit", " DestroyGameManager ");
		m_mainThread = null;
		m_updateThread = null;
		// Exits every state from the top down, unloads sounds and clears both static references;
		// GetSingleton returns null afterwards.
		while (!m_State.empty())
		{
			m_State.lastElement().Exit();
			m_State.pop();
		}

		m_FileMgr = null;
		
		if (m_SoundEffectMgr != null)
		{
			m_SoundEffectMgr.unLoadAllSound();
			m_SoundEffectMgr = null;
		}
		
		if (m_sGamemanager != null)
		{
			m_sGamemanager = null;
		}

		if (m_GameActivity != null)
		{
			m_GameActivity = null;
		}
		
	}

	/**
	 * 부모창에서 신호가 Pause 상태가 되면 호출한다.
	 */
	public void Pause()
	{
	
		// Only the top state is paused; states below it were already paused when it was pushed.
		if (!m_State.empty())
		{
			m_State.lastElement().Pause();
		}
	}

	/**
	 * 부모창에서 신호가 Resume 상태가 되면 호출한다.
	 */
	public void Resume()
	{
		if (!m_State.empty())
		{
			m_State.lastElement().Resume();
		}
		
		// Rereads the ringer mode so that a silent or vibrate phone mutes effects on return.
		SetSettingInfomation();
	}
	
	/**
	 * Only the latest event of each kind is kept; several moves arriving between passes collapse
	 * into the last one. Each is kept as a copy, since Android recycles the event after dispatch.
	 * Events are dropped while the stack is empty, and all touches are consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!m_State.empty())
		{
			// getAction is compared unmasked, so multi-touch pointer actions match no case and are
			// ignored.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				m_TouchEventDown = MotionEvent.obtain(event);
				m_bTouchEventDown = true;

				break;
			case MotionEvent.ACTION_UP:
				m_TouchEventUp = MotionEvent.obtain(event);
				m_bTouchEventUp = true;

				break;
			case MotionEvent.ACTION_MOVE:
				m_TouchEventMove = MotionEvent.obtain(event);
				m_bTouchEventMove = true;

				break;
			}
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		boolean bOk = false;
		// The two volume codes are swapped before handling: the physical up key is treated as
		// KEYCODE_VOLUME_DOWN, so Update calls VolumeDown for it, and the other way round.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			keyCode = KeyEvent.KEYCODE_VOLUME_UP;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// The first press only starts tracking. Repeats of a held key (repeat count 1 or more)
			// are recorded here, and a short press is recorded in onKeyUp.
			if (keyEvent.getRepeatCount() == 0)
			{
				keyEvent.startTracking();
			}

			else
			{
				m_bKeyEvent = true;
				m_KeyCode = keyCode;
				m_KeyEvent = keyEvent;
			}
			
			bOk = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if (keyEvent.getRepeatCount() == 0)
			{
				keyEvent.startTracking();
			}

			else
			{
				m_bKeyEvent = true;
				m_KeyCode = keyCode;
				m_KeyEvent = keyEvent;
			}
			bOk = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME)
		{
			bOk = true;
		}

		if (bOk)
		{
			return true;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
	{
		boolean bOk = false;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			keyCode = KeyEvent.KEYCODE_VOLUME_UP;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Records the key only if onKeyDown started tracking and the press was not cancelled;
			// a quick press and release therefore yields exactly one event.
			if (keyEvent.isTracking() && !keyEvent.isCanceled())
			{
				m_bKeyEvent = true;
				m_KeyCode = keyCode;
				m_KeyEvent = keyEvent;
			}

			bOk = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if (keyEvent.isTracking() && !keyEvent.isCanceled())
			{
				m_bKeyEvent = true;
				m_KeyCode = keyCode;
				m_KeyEvent = keyEvent;
			}
			bOk = true;
		}

		if (bOk)
		{
			return true;
		}

		return super.onKeyUp(keyCode, keyEvent);
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}
	
	/**
	 * Sensor events go straight to the top state on the calling thread instead of being queued for
	 * the Update loop like touches.
	 */
	public void onSensorChanged(SensorEvent event)
	{
		if (!m_State.empty())
		{
			m_State.lastElement().SensorEvent(event);
		}
	}
	
	
	public SurfaceHolder GetSurfaceHolder()
	{
		return m_holder;
	}
	
	public Context GetContext()
	{
		return m_context;
	}

	public Thread GetThread()
	{
		if (m_mainThread == null)
		{
			return null;
		}

		else
		{
			return m_mainThread;
		}

	}

	/**
	 * GameManager의 인스턴스를 얻어 오는 함수
	 */
	public static GameManager GetSingleton()
	{
		// Returns null until an instance exists or after DestroyGameManager; Update and GameState
		// dereference the result without a check.
		if (m_sGamemanager == null)
		{
			Log.i("LJB", " not yet make the construct ");
			return null;
		}

		else
		{
			return m_sGamemanager;
		}
	}

	/**
	 * GameActivity의 인스턴스를 얻어 오는 함수
	 */
	public static GameActivity GetActivity()
	{
		if (m_GameActivity == null)
		{
			return null;
		}

		else
		{
			return m_GameActivity;
		}
	}
	
	public GAMESTATE GetCurrentState()
	{
		return m_currentState;
	}
	
	public GAMESTATE GetOldState()
	{
		return m_oldState;
	}
	
	public void SetState(GAMESTATE _name)
	{
		// Shifts the current value into the old one; with INTRO_STATE current,
		// SetState(TITLE_STATE) leaves old INTRO_STATE and current TITLE_STATE.
		m_oldState = m_currentState;
		m_currentState = _name;
	}
	
	public LANGUAGE GetLanguage()
	{
		return m_Language;
	}
	
	
	private void SetSettingInfomation()
	{
		AudioManager am = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		// Only silent and vibrate modes change the flag, turning sound off; normal mode leaves it
		// as it was and does not turn sound back on.
		switch (am.getRingerMode()) 
		{
			case (AudioManager.RINGER_MODE_SILENT):
			case (AudioManager.RINGER_MODE_VIBRATE):
				m_bSoundON = false;
				break;
		}
		
	}
	
	public enum GAMESTATE
	{
		INTRO_STATE,
		TITLE_STATE,
		SYSTEM_STATE,
		GAME_STAGE_STATE,
		OPTION_STATE,
		HELP_STATE,
		GAME_POP_STATE,
		SYSTEM_POP_STATE,
		RANK_STATE,
	}
	
	public enum LANGUAGE
	{
		KOREA,
		ENGLISH,
	}
	
	/**
	 * Fixed logical resolution; the halves work out to 400 and 240.
	 */
	public static final int SCREEN_WIDTH = 800;
	public static final int SCREEN_HEIGHT = 480;
	public static final int SCREEN_WIDTH_HALF = SCREEN_WIDTH / 2;
	public static final int SCREEN_HEIGHT_HALF = SCREEN_HEIGHT / 2;
	
	public static final int POPUP_PAUSE = 0;
	public static final int POPUP_RESET = 1;
	
	public void SetPopupType(int nType)
	{
		m_popupType = nType;
	}
	
	public int GetPopupType()
	{
		return m_popupType;
	}
	
	/**
	 * Keys passed to addSound here and to playSound through SoundPlay.
	 */
	public static final int				SND_CLICK				= 1;
	public static final int				SND_READY				= 2;
	public static final int				SND_START				= 3;
	public static final int				SND_BLOCKSELECT			= 4;
	public static final int				SND_BLOCKEFFECT			= 5;
	public static final int				SND_COMBO				= 6;
	public static final int				SND_MISS				= 7;
	public static final int				SND_HINTITEM			= 8;
	public static final int				SND_MIXITEM				= 9;
	public static final int				SND_TIMEITEM			= 10;
	public static final int				SND_CLEAR				= 11;
	public static final int				SND_OVER				= 12;
	public static final int				SND_BESTSCORE			= 13;
	
	/**
	 * Must run before SoundPlay with sound on and before any volume key reaches Update, since both
	 * use m_SoundEffectMgr.
	 */
	public void SoundInit()
	{
		m_SoundEffectMgr = new SoundEffectManager();
		
		m_SoundEffectMgr.initSounds(m_context);
		m_SoundEffectMgr.addSound(SND_CLICK, R.raw.click);
		m_SoundEffectMgr.addSound(SND_READY, R.raw.ready);
		m_SoundEffectMgr.addSound(SND_START, R.raw.start);
		m_SoundEffectMgr.addSound(SND_BLOCKSELECT, R.raw.blockselect);
		m_SoundEffectMgr.addSound(SND_BLOCKEFFECT, R.raw.blockeffect);
		m_SoundEffectMgr.addSound(SND_COMBO, R.raw.combo);
		m_SoundEffectMgr.addSound(SND_MISS, R.raw.miss);
		m_SoundEffectMgr.addSound(SND_HINTITEM, R.raw.hintitem);
		m_SoundEffectMgr.addSound(SND_MIXITEM, R.raw.mixitem);
		m_SoundEffectMgr.addSound(SND_TIMEITEM, R.raw.timeitem);
		m_SoundEffectMgr.addSound(SND_CLEAR, R.raw.clear);
		m_SoundEffectMgr.addSound(SND_OVER, R.raw.over);
		m_SoundEffectMgr.addSound(SND_BESTSCORE, R.raw.bestscore);
		
	}
	
	public void SoundPlay(int index)
	{
		// With sound off the effect is skipped entirely.
		if (m_bSoundON)
		{
			m_SoundEffectMgr.playSound(index);
		}
	}
	
	public void SoundOn()
	{
		m_bSoundON = true;
	}
	
	public void SoundOff()
	{
		m_bSoundON = false;

	}
	
	public boolean GetSoundOn()
	{
		return m_bSoundON;
	}
	
	public void ClickSoundPlay(boolean vib)
	{
		SoundPlay(SND_CLICK);
	}
		
	public long GetHighScore()
	{
		return m_nHighScore;
	}
	
	public void LoadConfig()
	{
		byte[] readData = null;
		readData = m_FileMgr.FileRead("config.dat");
		
		// A non-empty file gives the saved sound flag from its first boolean; an empty read turns
		// sound on.
		if(readData.length > 0 && readData != null)
		{
			DataSet ds = new DataSet(readData);
						
			m_bSoundON = ds.readBoolean();
		}
		else
		{
			m_bSoundON = true;
		}
		
		readData = null;
	}
	
	public void SaveConfig()
	{
		// One byte is enough for the single boolean written.
		DataSet ds = new DataSet(1);
		
		ds.writeBoolean(m_bSoundON);
		
		m_FileMgr.FileWrite("config.dat", ds.getBytes());
	}
	
	public void LoadScore()
	{
		byte[] readData = null;
		
		readData = m_FileMgr.FileRead("gamedata.dat");
		
		// A non-empty file gives the stored long score; an empty read means a high score of 0.
		if(readData.length > 0 && readData != null)
		{
			DataSet ds = new DataSet(readData);
			
			m_nHighScore = ds.readLong();
		}
		else
		{
			m_nHighScore = 0;
		}
		readData = null;
	}
	
	public void SaveScore(long nScore)
	{	
		// Eight bytes hold the one long. The stored score is replaced by nScore without comparing,
		// so callers compare against GetHighScore first.
		DataSet ds = new DataSet(8); 
		
		m_nHighScore = nScore;
		
		
		ds.writeLong(m_nHighScore);
		
		m_FileMgr.FileWrite("gamedata.dat", ds.getBytes());
	}
	
}
