/*
 * Shows a popup over the game in one of two modes, picked at Enter from the manager's popup type:
 * a five-entry pause menu or a three-step data-reset dialog. Enter loads only the images for that
 * mode, and Exit frees the same set by switching on the stored type. A touch only records a
 * pending press. Draw then counts frames, and on the third Draw after the press it runs the action
 * (pop, push or change state, or advance the reset step). GetSingleton hands out one shared
 * instance, and DestroyState drops it.
 */
package sylavel.AnimalPangPang.GamePopState;

import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import sylavel.AnimalPangPang.GameStageState.GameStageState;
import sylavel.AnimalPangPang.HelpState.HelpState;
import sylavel.AnimalPangPang.Interface.GameManager;
import sylavel.AnimalPangPang.Interface.GameState;
import sylavel.AnimalPangPang.OptionState.OptionState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.ImageManager;
import sylavel.AnimalPangPangLite.R;

public class GamePopState extends GameState
{
	// 버튼
	private static final int BTN_NONE		= 0;
	/**
	 * Reset-mode values for m_SelectPause; YES and NO equal the button index plus BTN_YES (index 0
	 * gives 1, index 1 gives 2).
	 */
	private static final int BTN_YES		= 1;
	private static final int BTN_NO			= 2;
	private static final int BTN_OK			= 3;
	
	// Pause Popup
	private static final int PAUSE_NONE		= 0;
	/**
	 * Pause entry i maps to i + PAUSE_RESUME, so entry 0 is RESUME and entry 4 is MAIN.
	 */
	private static final int PAUSE_RESUME	= 1;
	private static final int PAUSE_RETRY	= 2;
	private static final int PAUSE_OPTION	= 3;
	private static final int PAUSE_HELP		= 4;
	private static final int PAUSE_MAIN		= 5;
	/**
	 * Number of pause entries and the loop bound; because it equals PAUSE_MAIN, the last index 4
	 * maps to PAUSE_MAIN.
	 */
	private static final int PAUSE_CNT		= 5;

    // 데이터 변수
	private static GamePopState m_gamePopState	= null;


    private ImageManager m_ImgPopup;						// Pause, Reset Popup
    private ImageManager m_ImgPopupTitle;					// Popup Title
    /**
     * In pause mode, PAUSE_CNT two-frame menu buttons; in reset mode, three text images, one per
     * reset step.
     */
    private ImageManager m_ImgPopupMenu[];					// Pause 메뉴 버튼
    
    /**
     * Reset mode only: index 0 is YES, 1 is NO and 2 is OK, following the mapping in PressReset.
     */
    private ImageManager m_ImgBtn[];						// Reset 버튼
    private boolean m_bButtonClick;							// 버튼 클릭 유무
    /**
     * Counts Draw calls since the press; the action runs when it reaches 3.
     */
    private int m_nClickCnt;								// 버튼 클릭 딜레이
    /**
     * Shared by both modes: it holds a PAUSE_ value in pause mode and a BTN_ value in reset mode,
     * and both NONE values are 0.
     */
    private int m_SelectPause;								// 선택된 버튼
    
    /**
     * Current reset step, 0 to 2; it picks the text image, and step 2 shows only the OK button.
     */
    private int m_nResetIndex;								// Reset 인덱스
    
    
    /**
     * Popup type captured at Enter; Exit, Draw and TouchPressed all switch on it, so it must not
     * change while the popup is shown.
     */
    private int m_Type;

    
    /*
   	 * 상태 초기화
   	 */
    public void Enter()
    {    
    	m_Type = GameManager.GetSingleton().GetPopupType();
    	
    	// A popup type other than POPUP_PAUSE or POPUP_RESET loads no images, and Draw and
    	// TouchPressed then do nothing.
    	switch(m_Type)
    	{
	    	case GameManager.POPUP_PAUSE :
	    		LoadImagePause();
	    		m_SelectPause = PAUSE_NONE;
	    		break;
	    	case GameManager.POPUP_RESET :
	    		LoadImageReset();
	    		m_SelectPause = BTN_NONE;
	    		break;
    	}
    	// 버튼 클릭 상태
        m_bButtonClick = false;
        	
    	// 버튼 인덱스
        m_nResetIndex = 0;
        // 버튼 클릭시 Delay
        m_nClickCnt = 0;
        	
        // 상태 설정
        GameManager.GetSingleton().SetState(GameManager.GAMESTATE.GAME_POP_STATE);          
    }
    
    /*
     * 상태 해제
     */
    public void Exit()
    {    	
    	// Frees by the same type Enter loaded for, so each delete routine only touches arrays its
    	// load routine created.
    	switch(m_Type)
    	{
	    	case GameManager.POPUP_PAUSE :
	    		DeleteImagePause();	    		
	    		break; 
	    	case GameManager.POPUP_RESET :
	    		DeleteImageReset();
	    		break;  
    	}
    	
        
        // 가비지 처리
        System.gc();           
    }

    /*
     * 그리기
     */
    public void Draw(Canvas _canvas)
    {    	
    	switch(m_Type)
    	{
	    	case GameManager.POPUP_PAUSE :
	    		DrawPause(_canvas);
	    		break;
	    	case GameManager.POPUP_RESET :
	    		DrawReset(_canvas);
	    		break;
    	}        
    }

    /*
     * 로직 처리
     */
    public void Logic()
    {    	    	    	
    }

    /*
     * 터치 누름
     */
    public void TouchPressed(MotionEvent event)
    {    
    	switch(m_Type)
    	{
	    	case GameManager.POPUP_PAUSE :
	    		// Touch coordinates are truncated to int before hit-testing.
	    		PressPause((int)event.getX(), (int)event.getY());
	    		break;
	    	case GameManager.POPUP_RESET :
	    		PressReset((int)event.getX(), (int)event.getY());
	    		break;
    	}
    }
    
    /*
     * 터치 뗌
     */
    public void TouchReleased(MotionEvent event)
    {
    	
    }
    
    /*
     * 터치 드래그
     */
    public void TouchDrag(MotionEvent event)
    {
    	
    }

    /*
     * 정지
     */
    public void Pause()
    {
    }

    /*
     * 재실행
     */
    public void Resume()
    {
    }

    /*
     * 상태 생성
     */
    public static GamePopState GetSingleton()
    {
        // The first call creates the instance, and later calls return that same one until
        // DestroyState clears the static field.
        if (m_gamePopState == null)
        {	// Popup State 생성 
        	m_gamePopState	= new GamePopState();
            return m_gamePopState;
        }
        else
        {	// Popup State 반환
            return m_gamePopState;
        }
    }

    /*
     * 상태 삭제
     */
    public void DestroyState()
    {
    	// After this, the next GetSingleton builds a fresh instance.
    	if(m_gamePopState != null)       	
    		m_gamePopState = null;
    }
    
    /*
     * 센서 이벤트
     */
    public void SensorEvent(SensorEvent event)
    {
    	
    }

    /*
     * 키 이벤트
     */
    public void KeyDown(int keyCode, KeyEvent event)
    {
    	
    }
    
    /*
     * Pause_________________________________________________________________________________________________________
     */
    
    /*
     * 이미지 로드 (Pause)
     */
    private void LoadImagePause()
    {
    	// Pause Popup
        m_ImgPopup = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.gamepopup);
        // Fixed screen coordinates; the reset popup reuses the same background position.
        m_ImgPopup.SetPosition(111,13);
        
        // Pause Title
        m_ImgPopupTitle = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.pause);
        m_ImgPopupTitle.SetPosition(338,26);
        
        // Pause 메뉴 버튼
        int tmpID = -1;        
        m_ImgPopupMenu = new ImageManager[PAUSE_CNT];
        for(int i=0;i<PAUSE_CNT;i++)
        {
        	// Resource names pausemenu0 to pausemenu4 are looked up by name, so index order
        	// decides which action each button triggers.
        	tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("pausemenu"+i, "drawable", "sylavel.AnimalPangPangLite");
        	m_ImgPopupMenu[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),tmpID);
        	// Two frames: 0 is normal and 1 is pressed, as chosen in DrawPause.
        	m_ImgPopupMenu[i].SetFrame(2);
        	// Entries are stacked 62 pixels apart: i=0 sits at y 93 and i=4 at y 341.
        	m_ImgPopupMenu[i].SetPosition(327,93+62*i);
        }
    }
    
    /*
     * 이미지 삭제 (Pause)
     */
    private void DeleteImagePause()
    {    	
        // Assumes LoadImagePause ran; Exit calls this only in pause mode.
        m_ImgPopup.Destroy();
        m_ImgPopup = null;
        
        m_ImgPopupTitle.Destroy();
        m_ImgPopupTitle = null;
        
        for(int i=0;i<PAUSE_CNT;i++)
        {
        	m_ImgPopupMenu[i].Destroy();
        	m_ImgPopupMenu[i] = null;
        }
        
        m_ImgPopupMenu = null;
    }
    
    /*
     * 클릭 (Pause)
     */
    private void PressPause(int pX, int pY)
    {
    	// Touches are ignored while a press is pending, so the chosen action cannot be replaced
    	// before it fires.
    	if(!m_bButtonClick)
        {
    		// The loop does not stop at the first hit, so where buttons overlap, the last one hit
    		// wins.
    		for(int i=0;i<PAUSE_CNT;i++)
    		{
    			if(m_ImgPopupMenu[i].CollisionCheck(pX, pY))
            	{
            		m_bButtonClick = true;
            		m_nClickCnt = 0;
            		// For example, a hit on i=2 gives PAUSE_OPTION (3).
            		m_SelectPause = i + PAUSE_RESUME;
            		GameManager.GetSingleton().ClickSoundPlay(true);	// 클릭 사운드 재생
            	}
    		}        	
        }
    }

    /*
     * 그리기 (Pause)
     */
    private void DrawPause(Canvas _canvas)
    {
    	// Pause 배경
    	m_ImgPopup.Draw(_canvas);
    	
    	// Pause 타이틀
    	m_ImgPopupTitle.Draw(_canvas);
    	
    	// Pause Menu
    	for(int i=0;i<PAUSE_CNT;i++)
    	{
    		// The selected entry is drawn pressed until the action fires and m_SelectPause returns
    		// to PAUSE_NONE.
    		if(m_SelectPause != PAUSE_NONE && i == m_SelectPause-PAUSE_RESUME)
        		m_ImgPopupMenu[i].DrawFrame(_canvas, 1);
        	else
        		m_ImgPopupMenu[i].DrawFrame(_canvas, 0);
    	}
    	
    	// 버튼 클릭 처리
    	if(m_bButtonClick == true)
        {
            // The delay is measured in Draw calls, not time.
            m_nClickCnt++;
            
            if(m_nClickCnt >= 3)
            {
            	 // The flags are cleared before acting, so the instance is ready if it is entered
            	 // again.
            	 m_bButtonClick = false;
                 m_nClickCnt = 0;
                 
                 switch(m_SelectPause)
                 {                 
                 	case PAUSE_RESUME :
                 		// RESUME pops back to the state below; RETRY and MAIN replace it with
                 		// ChangeState, and OPTION and HELP are pushed on top of the popup.
                 		PopState();			// 팝업 상태 제거
                 		break;
                 	case PAUSE_RETRY :
                 		ChangeState(GameStageState.GetSingleton());
                 		break;
                 	case PAUSE_OPTION :
                 		PushState(OptionState.GetSingleton());
                 		break;
                 	case PAUSE_HELP :
                 		PushState(HelpState.GetSingleton());
                 		break;
                 	case PAUSE_MAIN :
                 		ChangeState(TitleState.GetSingleton());
                 		break;
                 	default :
                 		break;
                 }                 
                 // Cleared after the switch so no entry stays highlighted.
                 m_SelectPause = PAUSE_NONE;
            }
        }
    }

    /*
     * Reset_________________________________________________________________________________________________________
     */
    
    /*
     * 이미지 로드 (Reset)
     */
    private void LoadImageReset()
    {
    	// Reset Popup
        m_ImgPopup = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.gamepopup);
        m_ImgPopup.SetPosition(111,13);
        
        // Reset Title
        m_ImgPopupTitle = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.datareset);
        // The reset title has its own position, unlike the pause title.
        m_ImgPopupTitle.SetPosition(271,24);
        
        int tmpID = -1;
        
        // Reset 텍스트
        m_ImgPopupMenu = new ImageManager[3];
        for(int i=0;i<3;i++)
        {
        	// Korean builds names with the resettextkor prefix, and other languages use resettext.
        	if(GameManager.GetSingleton().GetLanguage() == GameManager.LANGUAGE.KOREA)
        		tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("resettextkor"+i, "drawable", "sylavel.AnimalPangPangLite");
        	else
        		tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("resettext"+i, "drawable", "sylavel.AnimalPangPangLite");
        	m_ImgPopupMenu[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),tmpID);
        	m_ImgPopupMenu[i].SetPosition(234,205);
        }
        
        // 버튼
        m_ImgBtn = new ImageManager[3];
        for(int i=0;i<3;i++)
        {
        	tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("resetbtn"+i, "drawable", "sylavel.AnimalPangPangLite");
        	m_ImgBtn[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),tmpID);
        	// Two frames each, normal and pressed.
        	m_ImgBtn[i].SetFrame(2);
        }
        // All three sit on y 412: YES on the left, NO on the right and OK in the centre.
        m_ImgBtn[0].SetPosition(176,412);
        m_ImgBtn[1].SetPosition(558,412);
        m_ImgBtn[2].SetPosition(367,412);
    }
    
    /*
     * 이미지 삭제 (Reset)
     */
    private void DeleteImageReset()
    {
    	// Assumes LoadImageReset ran; both three-element arrays are freed in one loop.
    	m_ImgPopup.Destroy();
        m_ImgPopup = null;
        
        m_ImgPopupTitle.Destroy();
        m_ImgPopupTitle = null;
        
        for(int i=0;i<3;i++)
        {
        	m_ImgPopupMenu[i].Destroy();
        	m_ImgPopupMenu[i] = null;
        	
        	m_ImgBtn[i].Destroy();
        	m_ImgBtn[i] = null;
        }
        
        m_ImgPopupMenu = null;
        m_ImgBtn = null;
    }
        
    /*
     * 클릭 (Reset)
     */
    private void PressReset(int pX, int pY)
    {
    	if(!m_bButtonClick)
        {
    		// OK 버튼 확인
    		if(m_nResetIndex == 2)
    		{
    			if(m_ImgBtn[2].CollisionCheck(pX, pY))
            	{
            		m_bButtonClick = true;
            		m_nClickCnt = 0;
            		m_SelectPause = BTN_OK;
            		GameManager.GetSingleton().ClickSoundPlay(true);	// 클릭 사운드 재생
            	}
    		}
    		// YES/NO 버튼 확인
    		else
    		{
    			// At steps 0 and 1, i=0 gives BTN_YES and i=1 gives BTN_NO.
    			for(int i=0;i<2;i++)
        		{
    				if(m_ImgBtn[i].CollisionCheck(pX, pY))
                	{
    					m_bButtonClick = true;
        				m_nClickCnt = 0;
        				m_SelectPause = i+BTN_YES;
        				// The score is saved as 0 at press time on YES at step 1, before the delay
        				// and before the text advances to step 2.
        				if(m_nResetIndex == 1 && m_SelectPause == BTN_YES)
        					GameManager.GetSingleton().SaveScore(0);
                		GameManager.GetSingleton().ClickSoundPlay(true);	// 클릭 사운드 재생

                	}
        		}
    		}        	
        }
    }
    
    /*
     * 그리기 (Reset)
     */
    private void DrawReset(Canvas _canvas)
    {
    	// Reset 배경
    	m_ImgPopup.Draw(_canvas);
    	
    	// Reset 타이틀
    	m_ImgPopupTitle.Draw(_canvas);
    	
    	// Reset 텍스트
    	m_ImgPopupMenu[m_nResetIndex].Draw(_canvas);
    	
    	// Step 2 draws OK alone, in its pressed frame while a press is pending.
    	if(m_nResetIndex == 2)
    	{
            // 버튼
        	if(m_bButtonClick)
        		m_ImgBtn[2].DrawFrame(_canvas, 1);
        	else
        		m_ImgBtn[2].DrawFrame(_canvas, 0);
        }
    	else
    	{
    		// 버튼
        	if(m_bButtonClick)
        	{
        		// Only the chosen button shows the pressed frame; the other stays normal.
        		if(m_SelectPause == BTN_YES)
        		{
        			m_ImgBtn[0].DrawFrame(_canvas, 1);
        			m_ImgBtn[1].DrawFrame(_canvas, 0);
        		}
        		else
        		{
        			m_ImgBtn[0].DrawFrame(_canvas, 0);
        			m_ImgBtn[1].DrawFrame(_canvas, 1);
        		}        			
        	}
        	else
        	{
        		m_ImgBtn[0].DrawFrame(_canvas, 0);
	        	m_ImgBtn[1].DrawFrame(_canvas, 0);
        	}
        }    	
    	
    	// 버튼 클릭 처리
    	if(m_bButtonClick == true)
        {
            m_nClickCnt++;
            
            if(m_nClickCnt >= 3)
            {
            	 m_bButtonClick = false;
                 m_nClickCnt = 0;
                 
                 // YES moves 0 to 1 and 1 to 2; NO at any step, or OK at step 2, pops the popup.
                 // For example, YES, YES, OK takes three presses and saves score 0 on the second
                 // YES.
                 if(m_SelectPause == BTN_YES && m_nResetIndex < 2)
                	 m_nResetIndex++;
                 else
                 {
                	// 팝업 상태 제거
                	PopState();
                 }                              
            }
        }
    }
}
