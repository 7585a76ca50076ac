package sylavel.AnimalPangPang.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;

import java.util.HashMap;
import java.util.Stack;

/**
 * Holds animations keyed by an integer index, each a stack of frame images played in push order,
 * so get(0) is the first frame pushed. Draw shows one frame per call and moves on one frame per
 * timer tick.
 */
public class AnimationManager 
{
   	private HashMap<Integer, Stack<ImageManager>> m_ani_list;	// 애니메이션 리스트 맵

 	private	int 	m_currentFrame	= 0;								// 현재 프레임	
	private	int		m_currentAni	= 0;								// 현재 애니매이션
	private float	m_scaleX		= 1.0f;								// Scale X
	private float	m_scaleY		= 1.0f;								// Scale Y
	private float	m_degree		= 0.0f;       						// 이미지 절대 회전각도
	private float	m_addDegree		= 0.0f;       						// 이미지 회전각도
	private int		m_depth			= 0;      							// 출력 DEPTH
	private	int		m_totalFrame	= 0;								// 마지막 프레임 인덱스 (프레임 수 - 1)
	private boolean	m_aniLoop	= false;								// 애니메이션 반복 여부
	private boolean	m_isLastFrame = false;
    private Point	m_position		= null;     						// 이미지 위치값
	private	GameTimer m_timer	= null;								// 애니메이션 FPS 타이머 
	public	Rectangle Rec		= null;

	public	int		m_loopCount;
	
	public AnimationManager()
	{
		super();

		m_depth = 0;
		
		m_aniLoop = true;	// 기본적으로 반복이다
		
		m_ani_list = new HashMap<Integer, Stack<ImageManager>>();
		
		m_timer = new GameTimer(30, true);
		if ( m_position == null ) m_position = new Point();
		m_position.x = 0;
		m_position.y = 0;

		m_loopCount = 0;
	}	

	public void	Destroy()
	{
		// 애니메이션 관련 변수 삭제
		for(Stack<ImageManager> ani : m_ani_list.values())
		{			
			while( !ani.empty() )
			{
				ani.lastElement().Destroy();
				ani.pop();
			}
		}	
		
		m_ani_list.clear();
		m_ani_list = null;

		if(m_position != null)
		{
			m_position = null;
		}
	}	
	
	/**
	 * Creates the stack the first time an index is used. Frames are appended, so the call order is
	 * the play order.
	 */
	public void	AddAniFrame(int index,ImageManager _img)
	{
		if(m_ani_list.get(index) == null)
		{
			m_ani_list.put(index, new Stack<ImageManager>());
		}
		
		m_ani_list.get(index).push(_img);
		
	}
	
	/**
	 *	애니메이션 이미지를 프레임 개수별로 잘라서 스택에 넣는다
	 *	Bitmap	theBitmap : 원본 Bitmap 이미지
	 *  int		_startIndex : 애니메이션 스택의 시작 Index
	 *  int		_aniCount : 애니메이션 개수
	 *  int		_frameCount : 애니메이션 프레임 개수
	 */
	public void MakeAniFrame(Bitmap theBitmap,int _startIndex,int _aniCount,int _frameCount)
	{
		if(theBitmap != null)
		{
			// The sheet is read as frames in columns and animations in rows. For example, 400x200
			// with 4 frames and 2 animations gives 100x100 cells, and row 1 goes to _startIndex +
			// 1. Leftover pixels from the integer division are dropped, and a zero count throws
			// ArithmeticException.
			int _x			= theBitmap.getWidth() / _frameCount;
		 	int _y			= theBitmap.getHeight() / _aniCount;
			
			for(int count = 0; count < _aniCount; count++)
			{
				for(int fCount = 0; fCount < _frameCount; fCount++)
				{
					if(m_ani_list.get(_startIndex + count) == null)
					{
						m_ani_list.put(_startIndex + count, new Stack<ImageManager>());
					}
					
					m_ani_list.get(_startIndex + count).push(new ImageManager(Bitmap.createBitmap(theBitmap, fCount * _x, count * _y, _x, _y)));								
				}				
			}		
		}
		
		// The source is recycled once it has been sliced, so the caller must not draw it
		// afterwards. A single slice of the whole sheet can be the source itself, which is kept.
		if(theBitmap != null && theBitmap != m_ani_list.get(_startIndex).lastElement().GetBitmap())
		{
			theBitmap.recycle();
		}
	}	
	
	/**
	 *	애니메이션 이미지를 프레임 개수별로 잘라서 스택에 넣는다
	 *	ImageManager	_image : 원본 이미지
	 *  int		_startIndex : 애니메이션 스택의 시작 Index
	 *  int		_aniCount : 애니메이션 개수
	 *  int		_frameCount : 애니메이션 프레임 개수
	 */
	public void MakeAniFrame(ImageManager _image,int _startIndex,int _aniCount,int _frameCount)
	{	
		if(_image != null)
		{
			int _x			= _image.GetBitmap().getWidth() / _frameCount;
		 	int _y			= _image.GetBitmap().getHeight() / _aniCount;
			
			for(int count = 0; count < _aniCount; count++)
			{
				for(int fCount = 0; fCount < _frameCount; fCount++)
				{
					if(m_ani_list.get(_startIndex + count) == null)
					{
						m_ani_list.put(_startIndex + count, new Stack<ImageManager>());
					}
					
					m_ani_list.get(_startIndex + count).push(new ImageManager(Bitmap.createBitmap(_image.GetBitmap(), fCount * _x, count * _y, _x, _y)));								
				}				
			}		
		}
		
		// The source image is destroyed once it has been sliced, so the caller must not use it
		// afterwards. A single slice of the whole sheet can be its bitmap itself, which is kept.
		if(_image != null && _image.GetBitmap() != m_ani_list.get(_startIndex).lastElement().GetBitmap())
		{
			_image.Destroy();
		}
	}	
		
	/**
	 * The index must already hold frames. This resets the frame, the loop count and the last-frame
	 * flag, and sets the tick to 1000 / Fps ms, so 30 gives 33 ms. An Fps of 0 throws
	 * ArithmeticException.
	 */
	public boolean 	SetCurrentAni(int index,int Fps,boolean _loop)
	{

		boolean _result = false;
		
		if(m_ani_list.get(index).empty() == false)
		{
			m_currentAni	= index;
			// Stores the last index, not the count, so 5 frames give 4.
			m_totalFrame	= m_ani_list.get(index).size() - 1;
			m_currentFrame	= 0;
			m_aniLoop = _loop;
			m_timer.Reset(1000 / Fps, true);
			
			m_isLastFrame = false;
			
			m_loopCount = 0;
			
			_result = true;
		}
		else
		{
			_result = false;
			Log.i("LJB", "error SetCurrentAni");
		}
		
		return _result;
	}	
	public void		SetDepth( int depth )
	{
		m_depth	= depth;
	}	
	public int		GetDepth()
	{
		return m_depth;
	}	
	
	public boolean	IsLastFrame()
	{
		return m_isLastFrame;
	}
	
	public int		GetCurrentFrame()
	{
		return	m_currentFrame;
	}
	
	public void 	Draw(Canvas _canvas)
	{
		// The current frame is drawn before advancing, so a new frame first shows on the next
		// call.
		m_ani_list.get(m_currentAni).get(m_currentFrame).Draw(_canvas);
		
		if(m_timer.IsUpdate())
		{
			m_currentFrame++;
			// A looping animation wraps to 0 and counts a loop. A non-looping one holds its last
			// frame and raises IsLastFrame until SetCurrentAni is called again.
			if(m_currentFrame > m_totalFrame && m_aniLoop)
			{
				m_currentFrame = 0;
				m_loopCount++;
				m_isLastFrame = false;
			}
			else if(m_currentFrame > m_totalFrame && !m_aniLoop)
			{
				m_currentFrame = m_totalFrame;
				m_isLastFrame = true;
			}
			
			// This prepares the frame drawn on the next call. The position is handed over as the
			// same Point object, not a copy.
			m_ani_list.get(m_currentAni).get(m_currentFrame).AddRotate(m_addDegree);
			m_ani_list.get(m_currentAni).get(m_currentFrame).SetPosition(m_position);
		}
	}	
	
	public int		GetCurrentAction()
	{
		return m_currentAni;
	}	
	
	public Point	GetPosition()
	{
		return m_position;
	}
	
	public int GetHeight()
	{
		return m_ani_list.get(m_currentAni).get(m_currentFrame).GetHeight();
	}
	
	public int GetWidth()
	{
		return m_ani_list.get(m_currentAni).get(m_currentFrame).GetWidth();
	}
	
	public void 	SetPosition( int x, int y )
	{
		// This Point is shared with every frame it was given to, so changing it moves them too.
		m_position.set( x, y );
		m_ani_list.get(m_currentAni).get(m_currentFrame).SetPosition(m_position);
	}
	
	public void SetScaile(float scalex, float scaley)
	{
		
		m_scaleX = scalex;
		m_scaleY = scaley;
		
		if(m_ani_list.get(m_currentAni) == null) return;
		
		for (int _count = 0; _count < m_ani_list.get(m_currentAni).size(); _count++)
		{
			m_ani_list.get(m_currentAni).get(_count).SetScaile(m_scaleX, m_scaleY);
		}
	}

	public void SetRotate(float _dgree)
	{
		m_degree = _dgree;

		if(m_ani_list.get(m_currentAni) == null) return;
		
		for (int _count = 0; _count < m_ani_list.get(m_currentAni).size(); _count++)
		{
			m_ani_list.get(m_currentAni).get(_count).SetRotate(m_degree);
		}
	}
	
	/**
	 * Only stores the per-tick increment. It is applied to the next frame on each timer tick.
	 */
	public void AddRotate(float _dgree)
	{
		m_addDegree = _dgree;
	}

	
}
