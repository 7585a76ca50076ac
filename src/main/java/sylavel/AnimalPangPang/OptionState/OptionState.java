/*
 * Options screen with two toggle rows, a sound row and a reset row, and two buttons. TouchPressed
 * flips row values and records a button press. Draw renders rows and buttons by frame and also
 * counts a three-frame delay after each touch before acting on it. When the delay ends, the reset
 * row pushes a popup state. Button 0 restores the sound setting captured at Enter, and both
 * buttons leave either by ChangeState to the title or by PopState. Which exit is used depends on
 * whether the title was the previous state, and that same flag enables the reset row.
 */
package sylavel.AnimalPangPang.OptionState;

import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import sylavel.AnimalPangPang.GamePopState.GamePopState;
import sylavel.AnimalPangPang.Interface.GameManager;
import sylavel.AnimalPangPang.Interface.GameState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.ImageManager;
import sylavel.AnimalPangPangLite.R;

public class OptionState extends GameState
{
	private ImageManager			m_ImgOptionBG;
	private ImageManager			m_ImgOptionTitle;
	/**
	 * Index 0 uses the backbtn image and index 1 the okbtn1 image; each has two frames, 0 normal
	 * and 1 pressed.
	 */
	private ImageManager []		m_ImgBtn;
	private ImageManager []		m_ImgOption;
	private ImageManager			m_ImgNonSelect;
	private boolean			m_bButtonClick;
	/**
	 * Row values, each 0 or 1, which are also the frame drawn for that row: index 0 mirrors sound
	 * on/off, and index 1 is a pending reset request.
	 */
	private byte []			m_nOption;
	private int			m_nButtonIndex;
	/**
	 * Frames counted in Draw since the last touch; an action fires when it reaches 3.
	 */
	private int				m_nClickCnt;
	/**
	 * True only when the manager's old state is TITLE_STATE; enables the reset row and hides the
	 * overlay.
	 */
	private boolean			m_bTitle;
	/**
	 * Sound value at Enter, written back when button 0 ends the screen.
	 */
	private byte				m_nSave;
	@Override
	public void Enter()
	{
		LoadImage();
		m_bButtonClick =false;
		
		m_nButtonIndex = 0;
		m_nClickCnt = 0;
		
		m_nOption = new byte[2];
		for(int i = 0; i < 2; i++)
			m_nOption[i] = 0;
		
		m_nOption[0] = (byte) (GameManager.GetSingleton().GetSoundOn() ? 1 : 0);
		m_nSave = m_nOption[0];
		
		GameManager.GetSingleton().SetState(GameManager.GAMESTATE.OPTION_STATE);
		// Checked after SetState, so it depends on the manager reporting the state that preceded
		// this one.
		if(GameManager.GetSingleton().GetOldState() == GameManager.GAMESTATE.TITLE_STATE )
			m_bTitle = true;
		else
			m_bTitle = false;
	}
	
	@Override
	public void Exit()
	{
		DeleteImage();
		m_nOption = null;
		System.gc();
	}
	
	@Override
	public void Draw(Canvas _canvas)
	{
		int i;
		m_ImgOptionBG.Draw(_canvas);
		m_ImgOptionTitle.Draw(_canvas);
		
		for(i = 0; i < 2; i++)
		{
			m_ImgOption[i].DrawFrame(_canvas, m_nOption[i]);
		}
		
		// The overlay is drawn only when not entered from the title, the same case in which
		// TouchPressed ignores the reset row.
		if(!m_bTitle)
			m_ImgNonSelect.Draw(_canvas);
		
		for(i = 0; i < 2; i++)
		{
			if(m_bButtonClick && i == m_nButtonIndex)
				m_ImgBtn[i].DrawFrame(_canvas, 1);
			else
				m_ImgBtn[i].DrawFrame(_canvas, 0);
		}	
		
		// A pending reset takes precedence over a button press. Example: a touch sets row 1 to 1
		// and the count to 0, and the third following Draw pushes the popup.
		if(m_nOption[1] == 1)
		{
			m_nClickCnt++;
			if(m_nClickCnt >= 3)
			{
				// Row 1 is cleared before pushing the reset popup, so it appears unselected when this state
				// is on top again.
				m_nOption[1] = 0;
				m_nClickCnt = 0;
				GameManager.GetSingleton().SetPopupType(GameManager.POPUP_RESET);
				PushState(GamePopState.GetSingleton());
			}
		}
		else if(m_bButtonClick)
		{
			m_nClickCnt++;
			if(m_nClickCnt >= 3)
			{
				m_bButtonClick = false;
				m_nClickCnt = 0;
				// Button 0 undoes toggles made here. Example: sound was on at Enter (m_nSave 1)
				// and was switched off, so SoundOn is called again.
				if(m_nButtonIndex == 0)
				{
					if(m_nSave == 1)
						GameManager.GetSingleton().SoundOn();
					else
						GameManager.GetSingleton().SoundOff();
				}
				
				// Entered from the title it goes back by ChangeState; otherwise PopState returns
				// to the state underneath.
				if(m_bTitle)
				{
					ChangeState(TitleState.GetSingleton());
				}
				else
				{
					PopState();
				}
					
			}
		}
		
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
		
	}
	
	@Override
	public void TouchPressed(MotionEvent event)
	{
		// Touches are ignored while a reset or button delay is pending, so a second touch cannot
		// restart the count.
		if (m_nOption[1] == 1 || m_bButtonClick)
			return;
		
		int pX = (int) event.getX();
		int pY = (int) event.getY();
		int i;
		
		if(m_ImgOption[0].CollisionCheck(pX, pY))
		{
			// Sound is switched immediately on each toggle, and a click plays only after turning
			// it on.
			if(m_nOption[0] == 0)
				m_nOption[0] = 1;
			else
				m_nOption[0] = 0;
			 
			if(m_nOption[0] == 1)
			{
				GameManager.GetSingleton().SoundOn();
				GameManager.GetSingleton().ClickSoundPlay(false);
			}
			else
				GameManager.GetSingleton().SoundOff();
		}
		
		// The reset row reacts only when this screen was opened from the title.
		if(m_bTitle)
		{
			if(m_ImgOption[1].CollisionCheck(pX, pY))
			{
				if(m_nOption[1] == 0)
					m_nOption[1] = 1;
				else
					m_nOption[1] = 0;
				 
				// Restarting the count makes Draw wait three frames before pushing the reset
				// popup.
				m_nClickCnt = 0;
	
				GameManager.GetSingleton().ClickSoundPlay(true);
			}
		}
		
		for(i = 0; i < 2; i++)
		{
			if(m_ImgBtn[i].CollisionCheck(pX, pY))
			{
				m_bButtonClick = true;
				m_nButtonIndex = i;
				m_nClickCnt = 0;
				
				// Button 1 saves the configuration at touch time, before the three-frame delay
				// runs out.
				if(i == 1)
					GameManager.GetSingleton().SaveConfig();
					 
				GameManager.GetSingleton().ClickSoundPlay(true);
			}
		}
		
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
	private static OptionState			m_optionState;
	
	static public OptionState GetSingleton()
	{
		if (m_optionState == null)
		{
			m_optionState = new OptionState();
		}
		return m_optionState;
	}
	
	@Override
	public void DestroyState()
	{
		if (m_optionState != null)
		{
			m_optionState = null;
		}
	}
	
	// /////////////////////////////////////////////////////
	// Private Functions
	// /////////////////////////////////////////////////////
	private void LoadImage()
	{
		m_ImgOptionBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.menubg);
		m_ImgOptionBG.SetPosition(0, 0);
		
		m_ImgOptionTitle = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.optiontitle);
		// Centred horizontally: half the screen width minus half the image width (>>1 halves).
		m_ImgOptionTitle.SetPosition(GameManager.SCREEN_WIDTH_HALF - (m_ImgOptionTitle.GetWidth()>>1), 13);
		
		m_ImgBtn = new ImageManager[2];
		m_ImgBtn[0] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.backbtn);
		m_ImgBtn[0].SetFrame(2);
		m_ImgBtn[0].SetPosition(117, 386);
		
		m_ImgBtn[1] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.okbtn1);
		m_ImgBtn[1].SetFrame(2);
		m_ImgBtn[1].SetPosition(555, 386);
		
		m_ImgOption = new ImageManager[2];
		for(int i = 0; i < 2; i++)
		{
			// Looks up drawables named option0 and option1 by name in the package given.
			int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("option"+i,"drawable", "sylavel.AnimalPangPangLite");
			m_ImgOption[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
			m_ImgOption[i].SetFrame(2);
			// Rows sit at y 132 and 264.
			m_ImgOption[i].SetPosition(GameManager.SCREEN_WIDTH_HALF - (m_ImgOption[i].GetWidth()>>1),  i* 132 + 132);
		}
		
		m_ImgNonSelect = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.nonselect);
		m_ImgNonSelect.SetPosition(205, 207);
	}
	
	private void DeleteImage()
	{
		// No null checks here, so Exit must follow an Enter that ran LoadImage.
		m_ImgOptionBG.Destroy(); 
		m_ImgOptionBG = null;
		
		m_ImgOptionTitle.Destroy();
		m_ImgOptionTitle = null;
		
		int i;
		for(i = 0; i < 2; i++)
		{
			m_ImgBtn[i].Destroy();
			m_ImgBtn[i] = null;
		}
		m_ImgBtn = null;
		
		
		for(i = 0; i < 2; i++)
		{
			m_ImgOption[i].Destroy(); 
			m_ImgOption[i] = null;
		}
		m_ImgOption = null;
		
		m_ImgNonSelect.Destroy();
		m_ImgNonSelect = null;
	}
}
