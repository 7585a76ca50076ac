/*
 * Runs the game loop on the thread started in surfaceCreated. Each pass applies pending change,
 * push and pop requests, then, once a state is active, delivers queued key and touch input to the
 * top state, locks the surface canvas, draws every stacked state from bottom to top, runs Logic on
 * the active state, posts the canvas and sleeps one frame. The loop stops after SetUpdate(false),
 * or finishes the activity when GameManager's m_bExit is set.
 */
package sylavel.AnimalPangPang.Interface;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;

import sylavel.AnimalPangPang.Util.GameTimer;

class Update implements Runnable		
{
	private boolean							m_isUpdate		= true;
	private Canvas							m_canvas;
	private int								m_fpsCount;
	private int								m_gameCount;
	
	private Paint							m_fontPaint;
	private Rect 							m_rec;
	private GameState						m_updateState;	
	private int								m_count;
	
	private GameTimer						m_fpsTimer;
	
	public Update()
	{
		// Debug resources are only prepared in debug mode
		if (GameManager.GetSingleton().GAME_DEBUG_MODE)
		{
			m_fontPaint = new Paint();
			m_fontPaint.setColor(0xffff0000);
			

			m_rec = new Rect(0, 0, GameManager.SCREEN_WIDTH, GameManager.SCREEN_HEIGHT);
			
			// TotalFrame rolls the counters over whenever this 1000 ms timer reports IsUpdate.
			m_fpsTimer = new GameTimer(1000, true);
		}
	}
	
	public void SetUpdate(boolean _bool)
	{
		m_isUpdate  = _bool;
	}
	
	public void ChangeUpdateState(GameState _state)
	{
		
		m_updateState = _state;
	}
	
	
	@Override	
	public void run()
	{		
		while(m_isUpdate)
		{
			// Requests are applied in the order change, push, pop; if all three are pending, the
			// stack is replaced, the pushed state goes on top and is then popped again.
			if (GameManager.GetSingleton().m_bChangestate)
			{
				GameManager.GetSingleton().ChangeUpdate();
			}
			
			if (GameManager.GetSingleton().m_bPushstate)
			{
				GameManager.GetSingleton().PushUpdate();
			}
			
			if (GameManager.GetSingleton().m_bPopstate)
			{
				GameManager.GetSingleton().PopUpdate();
			}

			if (m_updateState != null)
			{
				if (GameManager.GetSingleton().m_bKeyEvent)
				{
					GameManager.GetSingleton().m_bKeyEvent = false;
					
					// A volume key also switches sound effects back on, so it re-enables sound
					// muted by silent mode.
					GameManager.GetSingleton().SoundOn();
					
					if (GameManager.GetSingleton().m_KeyCode == KeyEvent.KEYCODE_VOLUME_UP)
					{
						GameManager.GetSingleton().m_SoundEffectMgr.VolumeUp();
					}
					else
					{
						GameManager.GetSingleton().m_SoundEffectMgr.VolumeDown();
					}
					
					if (!GameManager.GetSingleton().m_State.empty())
					{
						GameManager.GetSingleton().m_State.lastElement().KeyDown(GameManager.GetSingleton().m_KeyCode, GameManager.GetSingleton().m_KeyEvent);
					}
				}
			
				// Within one pass touches are delivered as down, move, up, whatever order they
				// arrived in.
				if (GameManager.GetSingleton().m_bTouchEventDown)
				{
					GameManager.GetSingleton().m_bTouchEventDown = false;
					GameManager.GetSingleton().m_State.lastElement().TouchPressed(GameManager.GetSingleton().m_TouchEventDown);
				}
				
				if (GameManager.GetSingleton().m_bTouchEventMove)
				{
					GameManager.GetSingleton().m_bTouchEventMove = false;
					GameManager.GetSingleton().m_State.lastElement().TouchDrag(GameManager.GetSingleton().m_TouchEventMove);
				}
				
				if (GameManager.GetSingleton().m_bTouchEventUp)
				{
					GameManager.GetSingleton().m_bTouchEventUp = false;
					GameManager.GetSingleton().m_State.lastElement().TouchReleased(GameManager.GetSingleton().m_TouchEventUp);
				}
				
				
				if (GameManager.GetSingleton().GAME_DEBUG_MODE)
				{
					TotalFrame();
				}
				
				GameManager.GetSingleton().m_gameCount++;
				
			    GameManager.GetSingleton().m_canvas = GameManager.GetSingleton().getHolder().lockCanvas();
			    m_canvas = GameManager.GetSingleton().m_canvas;
			    m_count = 0;
			    	
			    // Drawn bottom first, so a pushed popup appears over the paused state beneath it. With
			    // no surface there is no canvas, and only Logic runs.
			    while(m_canvas != null && m_count < GameManager.GetSingleton().m_State.size())
			    {
			    	GameManager.GetSingleton().m_State.get(m_count).Draw(GameManager.GetSingleton().m_canvas);	
			    	m_count++;
			    }		
			    // Logic runs after Draw, so each frame shows the state as the previous pass left
			    // it.
			    m_updateState.Logic();
			    
				DebugPrint();
			
				if (GameManager.GetSingleton().m_canvas != null)
				{
					GameManager.GetSingleton().getHolder().unlockCanvasAndPost(GameManager.GetSingleton().m_canvas);
				}
				
			}	
			
			if (GameManager.GetSingleton().m_bExit == false)
			{
				try 
				{
					// 1000/30 gives 33 ms, so the loop makes somewhat fewer than 30 passes per
					// second once work time is added.
					Thread.sleep(1000/GameManager.GetSingleton().GAME_FPS);
				}
				catch(Exception e)
				{
					
				}
			}
			else
			{
				m_isUpdate = false;
				GameManager.GetActivity().finish();
				break;
			}
		}			
	}
	
	/**
	 * Counts passes and, each time the timer fires, copies the counters, resets them and adds one
	 * to the total play time.
	 */
	private void TotalFrame()
	{
		
		GameManager.GetSingleton().m_fpsCount++;
		
		if (m_fpsTimer.IsUpdate())
		{
			m_fpsCount = GameManager.GetSingleton().m_fpsCount;
			m_gameCount = GameManager.GetSingleton().m_gameCount;
			
			GameManager.GetSingleton().m_fpsCount = 0;
			GameManager.GetSingleton().m_totalPlayTime++;
			GameManager.GetSingleton().m_gameCount = 0;
		}
		
	}
	
	private void DebugPrint()
	{
		if (GameManager.GetSingleton().GAME_DEBUG_MODE && m_canvas != null)
		{
			m_canvas.drawText("FPS : " + GameManager.GetSingleton().m_fpsCount , 0, 20, m_fontPaint);
			m_canvas.drawText("GameUpdate Count : " + GameManager.GetSingleton().m_gameCount , 0, 40, m_fontPaint);
		}
	}
	
}
