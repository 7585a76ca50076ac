/*
 * Shows a full-screen logo for ten logic ticks and then hands control to the title state. Enter
 * loads the logo at the origin, resets the tick count and reports INTRO_STATE to the game manager.
 * Logic counts ticks and calls ChangeState once the count reaches 10, and Exit releases the image.
 * GetSingleton creates one shared instance lazily and DestroyState drops it.
 */
package sylavel.AnimalPangPang.IntroState;

import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import sylavel.AnimalPangPang.Interface.GameManager;
import sylavel.AnimalPangPang.Interface.GameState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.ImageManager;
import sylavel.AnimalPangPangLite.R;

public class IntroState extends GameState
{
	private ImageManager 		m_ImgLogo;
	private int			m_LogoCnt;
	
	@Override
	public void Enter()
	{
		m_ImgLogo = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.logo);
		m_ImgLogo.SetPosition(0, 0);
		// Reset on every Enter, so re-entering the intro waits the full ten ticks again.
		m_LogoCnt = 0;
		GameManager.GetSingleton().SetState(GameManager.GAMESTATE.INTRO_STATE);
	}
	
	@Override
	public void Exit()
	{
		if (m_ImgLogo != null)
		{
			m_ImgLogo.Destroy(); 
			m_ImgLogo = null;
		}
		
		System.gc();
	}
	
	@Override
	public void Draw(Canvas _canvas)
	{
		// Relies on Enter having loaded the logo; Exit sets it to null.
		m_ImgLogo.Draw(_canvas);
	}
	
	@Override
	public void Pause()
	{
		
	}
	
	@Override
	public void Resume()
	{
		
	}
	
	@Override
	public void Logic()
	{
		m_LogoCnt++;
		// The count goes 1, 2, … 10, and ChangeState is called on the tenth Logic call.
		if(m_LogoCnt >= 10)
			ChangeState(TitleState.GetSingleton());
	}
	
	@Override
	public void TouchPressed(MotionEvent event)
	{
		
	}
	
	@Override
	public void TouchReleased(MotionEvent event)
	{
		
	}
	
	@Override
	public void TouchDrag(MotionEvent event)
	{
		
	}
	
	@Override
	public void SensorEvent(SensorEvent event) 
	{
		
	}
	
	@Override
	public void KeyDown(int keyCode, KeyEvent event)
	{
		
	}
	
// SingleTone 관련 함수////////////////////////////////////////////////////////////////////////////////////////////	
	private static IntroState			m_introState;
	
	static public IntroState GetSingleton()
	{
		if (m_introState == null)
		{
			m_introState = new IntroState();
		}
		return m_introState;
	}
	
	@Override
	public void DestroyState()
	{
		// Only the static reference is cleared, so the next GetSingleton builds a fresh instance.
		if (m_introState != null)
		{
			m_introState = null;
		}
	}

}
