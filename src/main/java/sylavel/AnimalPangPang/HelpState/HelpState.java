/*
 * Shows a full-screen help page with an OK button, and in Korean a second grade page that the
 * arrow buttons reach. Enter loads images and starts on page 0, and Exit frees them. A touch
 * records a pending press, and Draw acts on the third frame after it: the arrows change the page,
 * and OK either changes to the title state or pops back to the state below. The language is read
 * separately in LoadImage, Draw, TouchPressed and DeleteImage, so it must stay the same while the
 * screen is shown.
 */
package sylavel.AnimalPangPang.HelpState;

import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import sylavel.AnimalPangPang.Interface.GameManager;
import sylavel.AnimalPangPang.Interface.GameState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.ImageManager;
import sylavel.AnimalPangPangLite.R;

public class HelpState extends GameState
{
	// 데이터 변수
	private static HelpState m_helpState	= null;
	
	private ImageManager m_ImgHelpBG;			// Help 배경
	private ImageManager m_ImgHelpTitle;		// HelpTitle
	private ImageManager m_ImgHelp;				// Help Text
	/**
	 * Loaded only for Korean.
	 */
	private ImageManager m_ImgGrade;			// Help Grade (한국어)
	private ImageManager m_ImgOKBtn;			// Help OK 버튼
	
	/**
	 * Korean only: index 0 is the back arrow on the left and 1 is the forward arrow on the right.
	 */
	private ImageManager m_ImgArrow[];			// 이동 버튼
	/**
	 * Stays 0 or 1, because page 0 offers only the forward arrow and page 1 only the back arrow.
	 */
	private int m_nPage;						// Help 페이지
	
	private boolean m_bButtonClick;				// 버튼 클릭 유무
	private int m_nClickCnt;					// 버튼 클릭 딜레이
	/**
	 * 0 is the back arrow, 1 is the forward arrow and 2 is OK; Draw switches on it once the delay
	 * ends.
	 */
	private int m_nButtonIndex;					// 버튼 선택 인덱스
    
    /*
   	 * 상태 초기화
   	 */
    public void Enter()
    {
    	LoadImage();	// 이미지 로드
        
    	m_bButtonClick = false;
        m_nButtonIndex = 0;
        m_nClickCnt = 0;
        
        // Each entry starts on the first page, whatever page was left last time.
        m_nPage = 0;
        
        // 상태 설정
        GameManager.GetSingleton().SetState(GameManager.GAMESTATE.HELP_STATE);
    }
    
    /*
     * 상태 해제
     */
    public void Exit()
    {
    	DeleteImage();	// 이미지 삭제
        	
        // 가비지 처리
        System.gc();
    }

    /*
     * 그리기
     */
    public void Draw(Canvas _canvas)
    {
    	m_ImgHelpBG.Draw(_canvas);		// 배경 그림
        m_ImgHelpTitle.Draw(_canvas);	// 타이틀 그림
    	
        // Non-Korean builds load no arrow or grade images, so those are touched only inside this
        // branch.
        if(GameManager.GetSingleton().GetLanguage() == GameManager.LANGUAGE.KOREA)
        {
        	if(m_nPage == 0)
        		m_ImgHelp.Draw(_canvas);
        	else
        		m_ImgGrade.Draw(_canvas);
        	
        	// Page 0 shows only the forward arrow and page 1 only the back arrow.
        	if(m_nPage == 0)
        	{
	        	if(m_bButtonClick && m_nButtonIndex == 1)
	            	m_ImgArrow[1].DrawFrame(_canvas, 1);
	            else
	            	m_ImgArrow[1].DrawFrame(_canvas, 0);
        	}
        	else
        	{
        		if(m_bButtonClick && m_nButtonIndex == 0)
	            	m_ImgArrow[0].DrawFrame(_canvas, 1);
	            else
	            	m_ImgArrow[0].DrawFrame(_canvas, 0);
        	}
        }
        else
        {
        	// Help Text
        	m_ImgHelp.Draw(_canvas);
        }
    	
    	
    	if(m_bButtonClick && m_nButtonIndex == 2)
        	m_ImgOKBtn.DrawFrame(_canvas, 1);	// OK 버튼
        else
        	m_ImgOKBtn.DrawFrame(_canvas, 0);	// OK 버튼
    	
    	// 버튼 클릭 처리
    	if(m_bButtonClick == true)
        {
            // The delay is counted in Draw calls, the same three-frame wait used by the popup
            // state.
            m_nClickCnt++;
            
            if(m_nClickCnt >= 3)
            {
            	  m_bButtonClick = false;
                  m_nClickCnt = 0;
                  
            	  // The page changes here, after the delay, not in TouchPressed.
            	  switch(m_nButtonIndex)
                  {
                  	case 0 :
                  		m_nPage--;
                  		break;
                  	case 1 :
                  		m_nPage++;
                  		break;
                  	case 2 :
                  		// If help was opened from the title, the title replaces it; otherwise help
                  		// pops back to the state that pushed it, such as the pause popup.
                  		if(GameManager.GetSingleton().GetOldState() == GameManager.GAMESTATE.TITLE_STATE)
                  			ChangeState(TitleState.GetSingleton());
                  		else
                  			PopState();									// 팝업 상태 제거
                  		break;
                  	default :
                  		break;
                  }                  
            }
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
    	if(!m_bButtonClick)
        {
    		// Arrows are hit-tested only in Korean, since only then do the arrow images exist.
    		if(GameManager.GetSingleton().GetLanguage() == GameManager.LANGUAGE.KOREA)
            {
            	if(m_nPage == 0)
            	{
	        		// Arrow presses play no click sound, unlike OK.
	        		if(m_ImgArrow[1].CollisionCheck((int)event.getX(), (int)event.getY()))
	            	{
	            		m_bButtonClick = true;
	            		m_nButtonIndex = 1;
	            		m_nClickCnt = 0;
	            	}
            	}
            	else
            	{
            		if(m_ImgArrow[0].CollisionCheck((int)event.getX(), (int)event.getY()))
	            	{
	            		m_bButtonClick = true;
	            		m_nButtonIndex = 0;
	            		m_nClickCnt = 0;
	            	}
            	}
            }	
        	
        	// Checked after the arrows, so a touch that hits both ends up with index 2 and acts as
        	// OK.
        	if(m_ImgOKBtn.CollisionCheck((int)event.getX(), (int)event.getY()))
        	{
        		m_bButtonClick = true;
        		m_nButtonIndex = 2;
        		m_nClickCnt = 0;
        		GameManager.GetSingleton().ClickSoundPlay(true);	// 클릭 사운드 재생
        	}
            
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
    public static HelpState GetSingleton()
    {
        // The first call creates the instance, and later calls return it until DestroyState clears
        // the field.
        if (m_helpState == null)
        {	// Help State 생성 
        	m_helpState	= new HelpState();
            return m_helpState;
        }
        else
        {	// Help State 반환
            return m_helpState;
        }
    }

    /*
     * 상태 삭제
     */
    public void DestroyState()
    {
    	// The next GetSingleton then builds a new instance.
    	if(m_helpState != null)       	
    		m_helpState = null;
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
     * 이미지 로드
     */
    private void LoadImage()
    {
    	 m_ImgHelpBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.menubg);
         m_ImgHelpBG.SetPosition(0, 0);
         
         m_ImgHelpTitle = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.helptitle);
         // Centred horizontally: half the screen width minus half the image width, with >>1
         // halving.
         m_ImgHelpTitle.SetPosition(GameManager.SCREEN_WIDTH_HALF - (m_ImgHelpTitle.GetWidth()>>1), 13);
         
         m_ImgOKBtn = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.okbtn0);
         // Two frames, normal and pressed, as chosen in Draw.
         m_ImgOKBtn.SetFrame(2);
         m_ImgOKBtn.SetPosition(GameManager.SCREEN_WIDTH_HALF - (m_ImgOKBtn.GetWidth()>>1), 386);      
         
         if(GameManager.GetSingleton().GetLanguage() == GameManager.LANGUAGE.KOREA)
         {
        	m_ImgHelp = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.helptextkor);
        	
        	m_ImgGrade = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.grade);
            m_ImgGrade.SetPosition(197, 93);
            
            // 이동 버튼
            int tmpID = -1;        
            m_ImgArrow = new ImageManager[2];
            for(int i=0;i<2;i++)
            {
            	// Resources arrow0 and arrow1 are found by name; index 0 becomes the left arrow.
            	tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("arrow"+i, "drawable", "sylavel.AnimalPangPangLite");
            	m_ImgArrow[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),tmpID);
            	m_ImgArrow[i].SetFrame(2);
            }
            m_ImgArrow[0].SetPosition(56, 207);		
            m_ImgArrow[1].SetPosition(691, 207);		            
         }  
         else
         {
        	// Help Text
        	m_ImgHelp = new ImageManager(GameManager.GetSingleton().GetContext().getResources(),R.drawable.helptext);
         }
         
        // One position for whichever help text image the branch loaded.
        m_ImgHelp.SetPosition(128, 96);
    }
    
    /*
     * 이미지 삭제
     */
    private void DeleteImage()
    {
    	m_ImgHelpBG.Destroy();
        m_ImgHelpBG = null;
        
        m_ImgHelpTitle.Destroy();
        m_ImgHelpTitle = null;
        
        m_ImgOKBtn.Destroy();
        m_ImgOKBtn = null;
        
        m_ImgHelp.Destroy();
        m_ImgHelp = null;
        
        // Uses the same language check as LoadImage, so the Korean-only images are freed only if
        // the language matches the one used at Enter.
        if(GameManager.GetSingleton().GetLanguage() == GameManager.LANGUAGE.KOREA)
        {
        	m_ImgGrade.Destroy();
        	m_ImgGrade = null;
        	
        	for(int i=0;i<2;i++)
            {
        		m_ImgArrow[i].Destroy();
        		m_ImgArrow[i] = null;
            }
        	
        	m_ImgArrow = null;
        }
    }

}
