package sylavel.AnimalPangPang.TitleState;

import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import sylavel.AnimalPangPang.GameStageState.GameStageState;
import sylavel.AnimalPangPang.HelpState.HelpState;
import sylavel.AnimalPangPang.Interface.GameManager;
import sylavel.AnimalPangPang.Interface.GameState;
import sylavel.AnimalPangPang.OptionState.OptionState;
import sylavel.AnimalPangPang.Util.ImageManager;
import sylavel.AnimalPangPang.Util.MediaManager;
import sylavel.AnimalPangPang.Util.PublicData;
import sylavel.AnimalPangPangLite.R;

public class TitleState extends GameState
{
	private static final int 		MENU_CNT = 4;
	private static final int 		MENU_NONE = 0;
	/**
	 * Selection codes 1 to 4; the menu image index is the code minus 1, and MENU_NONE means
	 * nothing is selected.
	 */
	private static final int 		MENU_START = 1;
	private static final int 		MENU_OPTION = 2;
	private static final int 		MENU_HELP = 3;
	private static final int 		MENU_EXIT = 4;
	
	/**
	 * Positions indexed by menu image index 0 to 3, not by selection code.
	 */
	private static final int[]		MENU_X = {51, 227, 403, 579};		// 메뉴 x 좌표
	private static final int[]		MENU_Y = {371, 387,	370, 388};		// 메뉴 y 좌표
	
	private ImageManager 			m_ImgMainBG;
	private ImageManager 			m_ImgTitle;
	private ImageManager []			m_ImgMenu;
	private ImageManager 			m_ImgCopyright;
	private MediaManager 			m_SndTitleBg;
	/**
	 * Created by LoadImage only for Korean and only while null; Exit destroys it and sets it back
	 * to null.
	 */
	private ImageManager 			m_rating = null;
	
	private boolean 				m_bButtonClick;											// 버튼 클릭 여부
	private int 					m_SelectMenu;											// 선택된 버튼
	private int						m_nTitleY;												// 타이틀 Y좌표
	private int						m_nTitleAni;											// 타이틀 애니메이션
	private int						m_nClickCnt;
	
	@Override
	public void Enter()
	{
		LoadImage();
		m_SelectMenu = MENU_NONE;
		m_bButtonClick = false;
		m_nClickCnt = 0;
		
		m_nTitleAni = 0;
		// The title is drawn centred on this y, so starting at minus half its height puts it just
		// above the screen.
		m_nTitleY = -(m_ImgTitle.GetHeight()>>1);
	
		// A new player is built on every Enter, and Exit stops and releases it.
		m_SndTitleBg = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.menubg);
		m_SndTitleBg.SetLoop(true);
		if(GameManager.GetSingleton().GetSoundOn())
			m_SndTitleBg.Play();
		
		GameManager.GetSingleton().SetState(GameManager.GAMESTATE.TITLE_STATE);
		
		PublicData.GetSingleton().setVisible();
	}
	
	@Override
	public void Exit()
	{
		PublicData.GetSingleton().setGone();
		
		DeleteImage();
		
		if(m_SndTitleBg != null)
		{
			if(m_SndTitleBg.IsPlaying())
				m_SndTitleBg.Stop();
			
			m_SndTitleBg.ReleaseSound();
			m_SndTitleBg = null;
		}
		if(m_rating != null){
			m_rating.Destroy();
			m_rating = null;
		}
		System.gc();
	}
	
	@Override
	public void Draw(Canvas _canvas)
	{
		m_ImgMainBG.Draw(_canvas);
		if(GameManager.GetSingleton().GetLanguage() == GameManager.LANGUAGE.KOREA)
			m_rating.Draw(_canvas);
		
		// Pulses during ticks 13 to 30: phases 0 and 1 of each six-tick cycle scale to 1.1, and
		// phases 2 to 5 scale to 1.0. Example: ticks 13 and 14 are large, 15 to 18 are normal, and
		// 19 and 20 are large. Tick 30 is phase 5, so the title stays at 1.0.
		if(m_nTitleAni >= 13 &&  m_nTitleAni <= 30)
		{
			if(((m_nTitleAni-13) % 6) / 2 == 0)
				m_ImgTitle.SetScaile(1.1f, 1.1f);
			else
				m_ImgTitle.SetScaile(1.0f, 1.0f);
		}
		
		m_ImgTitle.Draw(_canvas, GameManager.SCREEN_WIDTH_HALF, m_nTitleY, ImageManager.HCENTER | ImageManager.VCENTER);
		
		
		// The counter advances after drawing. Ticks 1 to 7 add 9, 18, … 63, 252 pixels in all.
		// Ticks 8 to 11 then snap y to half height plus 15, 0, 5 and 15, which gives a bounce. The
		// speed follows the draw rate.
		m_nTitleAni++;
		if(m_nTitleAni <= 11)
		{
			if(m_nTitleAni <= 7)
				m_nTitleY += m_nTitleAni * 9;
			else if(m_nTitleAni == 8)
				m_nTitleY = (m_ImgTitle.GetHeight()>>1) + 15;
			else if(m_nTitleAni == 9)
				m_nTitleY = (m_ImgTitle.GetHeight()>>1);
			else if(m_nTitleAni == 10)
				m_nTitleY = (m_ImgTitle.GetHeight()>>1) + 5;
			else if(m_nTitleAni == 11)
				m_nTitleY = (m_ImgTitle.GetHeight()>>1) + 15;
		}
		
		
		for(int i = 0; i< MENU_CNT; i++)
		{
			// With MENU_NONE the index is -1, so no menu image is highlighted.
			if(i == m_SelectMenu - 1)
				m_ImgMenu[i].DrawFrame(_canvas, 1);
			else
				m_ImgMenu[i].DrawFrame(_canvas, 0);
		}
		
		m_ImgCopyright.Draw(_canvas);
	}
	
	@Override
	public void Pause()
	{
		// The music is paused and resumed only when sound is enabled, matching Enter, which plays
		// it only then.
		if(GameManager.GetSingleton().GetSoundOn())
			m_SndTitleBg.Pause();		
	}
	
	@Override
	public void Resume()
	{
		if(GameManager.GetSingleton().GetSoundOn())
			m_SndTitleBg.Resume();
	}
	
	@Override
	public void Logic()
	{
		if(m_bButtonClick)
		{
			m_nClickCnt++;
			// Selection happens on the third Logic tick after the touch, which leaves the
			// highlight visible briefly.
			if(m_nClickCnt >= 3)
			{
				m_bButtonClick = false;
				m_nClickCnt = 0;
				
				switch(m_SelectMenu)
				{
					case MENU_START:
						 ChangeState(GameStageState.GetSingleton());
						break;
					case MENU_OPTION:
						 ChangeState(OptionState.GetSingleton());
						break;
					case MENU_HELP:
						ChangeState(HelpState.GetSingleton());
						break;
						
					case MENU_EXIT:
						// Only the manager's m_bExit flag is set; this state does not leave by
						// itself.
						GameManager.GetSingleton().m_bExit = true;
						
						break;
				}
				// The reset clears the highlight and lets a new touch be accepted.
				m_SelectMenu = MENU_NONE;
			}
		}
	}
	
	@Override
	public void TouchPressed(MotionEvent event)
	{
		 // 버튼이 클릭 된 상태면 넘어가자
		if(m_bButtonClick == true)
			return;
		
		boolean isPress = false;
		
		// The loop stops at the first menu image whose bounds contain the touch, and that image's
		// index plus one becomes the selection code.
		for(int i = 0; i < MENU_CNT; i++)
		{
			if(m_ImgMenu[i].CollisionCheck((int)event.getX(), (int)event.getY()))
			{
				isPress = true;
			}
			
			if(isPress)
			{
				m_bButtonClick = true;
				m_nClickCnt = 0;
				m_SelectMenu = i + 1;
				
				GameManager.GetSingleton().ClickSoundPlay(true);
				break;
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
		// Volume keys start the music if it is not playing, whatever the sound setting.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if(!m_SndTitleBg.IsPlaying())
				m_SndTitleBg.Play();
		}
	}
	
	// SingleTone 관련 함수////////////////////////////////////////////////////////////////////////////////////////////	
	private static TitleState			m_titleState;
	
	static public TitleState GetSingleton()
	{
		if (m_titleState == null)
		{
			m_titleState = new TitleState();
		}
		return m_titleState;
	}
	
	@Override
	public void DestroyState()
	{
		if (m_titleState != null)
		{
			m_titleState = null;
		}
	}

	// /////////////////////////////////////////////////////
	// Private Functions
	// /////////////////////////////////////////////////////
 	/** 리소스 로딩 */
	private void LoadImage()
	{
		m_ImgMainBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.mainbg);
		if(GameManager.GetSingleton().GetLanguage() == GameManager.LANGUAGE.KOREA &&  m_rating == null)
			m_rating = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.rating);
		m_ImgMainBG.SetPosition(0, 0);
		
		m_ImgTitle = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.title);
		
		m_ImgCopyright = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.copyright);
		m_ImgCopyright.SetPosition(8, 457);
		
		m_ImgMenu = new ImageManager[MENU_CNT];
		for(int i = 0; i < MENU_CNT; i++)
		{
			// Looks up drawables mainmenu0 to mainmenu3 by name; each holds two frames, normal and
			// highlighted.
			int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("mainmenu"+i,"drawable", "sylavel.AnimalPangPangLite");
			m_ImgMenu[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
			m_ImgMenu[i].SetFrame(2);
			m_ImgMenu[i].SetPosition(MENU_X[i], MENU_Y[i]);
		}
	}
	
 	/** 리소스 언로딩 */
	private void DeleteImage()
	{
		// Each image is checked for null before Destroy is called.
		if(m_ImgMainBG != null)
		{
			m_ImgMainBG.Destroy(); 
			m_ImgMainBG = null;
		}
		
		if(m_ImgTitle != null)
		{
			m_ImgTitle.Destroy(); 
			m_ImgTitle = null;
		}
		
		if(m_ImgCopyright != null)
		{
			m_ImgCopyright.Destroy();
			m_ImgCopyright = null;
		}
		
		for(int i = 0; i < MENU_CNT; i++)
		{
			if(m_ImgMenu[i] != null)
			{
				m_ImgMenu[i].Destroy();
				m_ImgMenu[i] = null;
			}
		}
		m_ImgMenu = null;
	}
}
