package sylavel.AnimalPangPang.Util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Wraps one bitmap with position, scale and rotation. The bitmap may be a horizontal strip of
 * m_totalFrame frames of equal width.
 */
public class ImageManager
{
    //**************************************************
    //* Align Mode
    //**************************************************
    public	final static	int		LEFT			= 16;		// 0000 0001 0000
    /**
     * The high nibble holds the horizontal mode and the low nibble the vertical one, joined with
     * OR, for example RIGHT | BOTTOM = 34. Any other value in a nibble aligns left or top.
     */
    public	final static	int		RIGHT			= 32;		// 0000 0010 0000
    public	final static	int		HCENTER			= 48;		// 0000 0011 0000 
    
    public	final static	int		TOP				= 1;		// 0000 0000 0001
    public	final static	int		BOTTOM			= 2;		// 0000 0000 0010
    public	final static	int		VCENTER			= 3;		// 0000 0000 0011

	private Bitmap			m_bitmap				= null;		// Bitmap	
	private Point			m_position				= null;     // 이미지 위치값
    private Point			m_centerPosition		= null;		// 이미지 회전 중심 좌표(이게 없으면 좌상좌표가 기준이 되기땜에 뒤발한다
	private float			m_scaleX				= 1.0f;		// Scale X
	private float			m_scaleY				= 1.0f;		// Scale Y
	private float			m_degree				= 0.0f;       // 이미지 절대 회전각도
	private float			m_addDegree				= 0.0f;       // 이미지 회전각도
    private Rect            m_intersectRect         = null;      // 충돌 처리용 렉트
    Matrix matrix								= null;
	private	float			m_matrix[]				= {0, 0, 0, 0, 0, 0, 0, 0, 0};
	private int				m_totalFrame			= 1;
	private	int				m_depth;
	
	public ImageManager(Resources res, int id) 
	{            
		if( m_position == null )
        {
        	m_position = new Point();
        }
        if( m_centerPosition == null )
        {
        	m_centerPosition = new Point();
        }
    	if( matrix == null )
        {
    		matrix = new Matrix();
        }
        
        if( m_bitmap == null ) 
        {
        	m_bitmap = BitmapFactory.decodeResource(res, id);
        }
        
        if( m_intersectRect == null )
        {
        	m_intersectRect = new Rect();
        }
        
        m_position.x = 0;
        m_position.y = 0;
        // The rotation centre is relative to the position. A 64x32 bitmap gives (32, 16).
        m_centerPosition.x = m_bitmap.getWidth() / 2;
		m_centerPosition.y = m_bitmap.getHeight() / 2;

        m_depth	= 0;
        m_totalFrame	= 1;
	}	
	
	public ImageManager(Bitmap _bitmap) 
	{            
		if( m_position == null )
        {
        	m_position = new Point();
        }
        if( m_centerPosition == null )
        {
        	m_centerPosition = new Point();
        }
    	if( matrix == null )
        {
        	matrix = new Matrix();
        }
        
        if( m_bitmap == null ) 
        {
        	m_bitmap = _bitmap;
        }
        
        if( m_intersectRect == null )
        {
        	m_intersectRect = new Rect();
        }
        
        m_position.x = 0;
        m_position.y = 0;
        m_centerPosition.x = m_bitmap.getWidth() / 2;
		m_centerPosition.y = m_bitmap.getHeight() / 2;

        m_depth	= 0;
        m_totalFrame	= 1;
	}	
	
	/**
	 * Recycles the bitmap and clears the fields, so the object cannot be drawn afterwards.
	 */
	public void Destroy() 
	{            
		if( m_position != null )
        {
        	m_position	= null;
        }
        if( m_centerPosition != null )
        {
        	m_centerPosition	= null;
        }
    	if( matrix != null )
        {
    		matrix	= null;
        }
        if( m_intersectRect != null )
        {
        	m_intersectRect	= null;
        }
        if( m_bitmap != null ) 
        {
        	m_bitmap.recycle();
        	m_bitmap = null;
        }
	}	
	
    /*************************************************************************
	 * 파일명	: void SetFrame(int nFrame)
	 * I / O	: I (nFrame - 프레임 갯수), O(None)
	 * 설명		: 이미지 각 프레임 갯수 설정
	 ************************************************************************/
    public void SetFrame(int nFrame)
    {
    	m_totalFrame	= nFrame;
    }

    	/*************************************************************************
	 * 파일명	: int GetFrame()
	 * I / O	: I (None), O(프레임 갯수)
	 * 설명		: 이미지 프레임 갯수 얻어오기
	 ************************************************************************/
    public int GetFrame()
    {
    	return m_totalFrame;
    }
    
    /**
     * Keeps the caller's Point itself, so the two-int overload and later changes by the caller
     * both move this image.
     */
    public void SetPosition(Point pos) 
    {
    	m_position	= pos;
    }

    public void SetPosition( int x, int y )
	{
		m_position.set( x, y );
	}
    
	public Point GetPosition() 
	{
		return m_position;
	}
	
	public int GetXPos()
    {
    	return m_position.x;
    }

    public int GetYPos()
    {
    	return m_position.y;
    }
    
    public void SetXPos(int nX)
    {
    	m_position.x	= nX;
    }
    
    public void SetYPos(int nY)
    {
    	m_position.y	= nY;
    }

    public int GetHeight()
    {
    	return m_bitmap.getHeight();
    }
    
    public int GetWidth()
    {
    	// Returns the width of one frame, so a 300-wide strip of 10 frames gives 30.
    	return m_bitmap.getWidth() / m_totalFrame;
    }

    public void SetScaile(float scalex, float scaley)
    {
        m_scaleX = scalex;
        m_scaleY = scaley;
        
        //	프레임 이미지일때는 프레임을 고려해서 새로 구해줘야 한다
        m_centerPosition.x = (int)((m_bitmap.getWidth() / m_totalFrame)  * m_scaleX / 2);
		m_centerPosition.y = (int)(m_bitmap.getHeight() * m_scaleY / 2);        
    }

    public void SetRotate(float _dgree)
    {
    	m_degree = _dgree;
    }
    
    public void AddRotate(float _dgree)
    {
    	m_addDegree = _dgree;
    }
    
    public void Draw(Canvas _canvas) 
    {      
        //*******************************************
        //* ++ Rotate 계산 ++
        //*******************************************
    	m_degree += m_addDegree;
    	// Builds scale and translation first, then rotates about position plus centre. The whole
    	// bitmap is drawn, not a single frame.
    	matrix.reset();
    	matrix.getValues(m_matrix);
    	m_matrix[Matrix.MSCALE_X] = m_scaleX;
    	m_matrix[Matrix.MSCALE_Y] = m_scaleY;
    	m_matrix[Matrix.MTRANS_X]	= m_position.x;
    	m_matrix[Matrix.MTRANS_Y]	= m_position.y;
    	matrix.setValues(m_matrix);
    	matrix.postRotate(m_degree, m_position.x + m_centerPosition.x, m_position.y + m_centerPosition.y);
    	
        _canvas.drawBitmap(m_bitmap, matrix, null);
	}

    /*************************************************************************
	 * 파일명	: void Draw( Canvas _canvas, int nX, int nY, int nAlign )
	 * I / O	: I ( _canvas	- Canvas, 
	 *			      nX	- x column,
	 *				  nY	- y row, 
	 *				  nAlign - LEFT,RIGHT,HCENTER,TOP,BOTTOM,VCENTER의 조합 )
	 * 			  O ( None )
	 * 설명		: Align 모드를 이용한 이미지 출력
	 ************************************************************************/  
    public void Draw( Canvas _canvas, int nX, int nY, int nAlign )
	{
		// Aligns on the full scaled bitmap, not the width of one frame.
		int x = nX - GetHorAlign( (int)((m_bitmap.getWidth() * m_scaleX)), nAlign );
		int y = nY - GetVerAlign( (int)(m_bitmap.getHeight() * m_scaleY), nAlign );
		
		SetPosition(x , y);
		Draw(_canvas);
	}
    
    /*************************************************************************
	 * 파일명	: void DrawFrame( Canvas _canvas, int nFrame )
	 * I / O	: I ( _canvas	- Canvas, 
	 *			      nFrame	- Frame Index ) 
	 * 			  O ( None )
	 * 설명		: Frame 이미지 출력
	 ************************************************************************/ 
    public void DrawFrame( Canvas _canvas, int nFrame ) 
    {
    	// Frame n starts at n times the frame width, for example frame 3 of 30-wide frames starts
    	// at x = 90. Rotation is not applied here.
    	int sX = GetWidth() * nFrame;
        int sY = 0;
        
        int scaleW = (int)((GetWidth() * m_scaleX));
        int scaleH = (int)((GetHeight() * m_scaleY));
        
        Rect srcRect = new Rect(sX, sY, sX + GetWidth(), sY + GetHeight());
        Rect desRect = new Rect(m_position.x, m_position.y, m_position.x + scaleW, m_position.y + scaleH);
    	
    	_canvas.drawBitmap(m_bitmap, srcRect, desRect, null);
    }
    
    /*************************************************************************
	 * 파일명	: void DrawFrame( Canvas _canvas, int nFrame, int nX, int nY, int nAlign )
	 * I / O	: I ( _canvas	- Canvas, 
	 * 				nFrame  - Frame Index,
	 * 				nX		- x column,
	 * 				nY		- y row,
	 * 				nAlign	- LEFT,RIGHT,HCENTER,TOP,BOTTOM,VCENTER 의 조합 )
	 *			  O ( None )
	 * 설명		: Frame 이미지 고정 출력
	 ************************************************************************/
    public void DrawFrame( Canvas _canvas, int nFrame, int nX, int nY, int nAlign )
    {
    	int nWidth	= GetWidth();
        int nHeight	= GetHeight();
        int scaleW = (int)((nWidth * m_scaleX));
        int scaleH = (int)((nHeight * m_scaleY));
        
        // Aligns on the scaled size. A 30x40 frame at scale 1 with RIGHT | BOTTOM is drawn from
        // (nX - 30, nY - 40).
        int dX = nX - GetHorAlign( scaleW, nAlign );
        int dY = nY - GetVerAlign( scaleH, nAlign );
        
        int sX = nWidth * nFrame;
        int sY = 0;

        // Records where the image was drawn, so that collision checks use that spot.
        SetPosition(dX , dY);
    	
        Rect srcRect = new Rect(sX, sY, sX + nWidth, sY + nHeight);
        Rect desRect = new Rect(dX, dY, dX + scaleW, dY + scaleH);
        	
    	_canvas.drawBitmap(m_bitmap, srcRect, desRect, null);
    }
    
    /*************************************************************************
	 * 파일명	: void DrawClip(Canvas _canvas, int nX, int nY, Rect clip, int nAlign)
	 * I / O	: I (nX - x column,
	 * 			    nY - y row,
	 * 			    clip - Rect,
	 * 			    nAlign	- LEFT,RIGHT,HCENTER,TOP,BOTTOM,VCENTER 의 조합 )
	 *			  O ( None )
	 * 설명		: 원본 이미지의 clip 영역만 Align 모드로 출력
	 ************************************************************************/
    public void DrawClip(Canvas _canvas, int nX, int nY, Rect clip, int nAlign)
    {
    	int nWidth	= clip.width();
        int nHeight	= clip.height();
        int scaleW = (int)((nWidth * m_scaleX));
        int scaleH = (int)((nHeight * m_scaleY));
        
        int dX = nX - GetHorAlign( scaleW, nAlign );
        int dY = nY - GetVerAlign( scaleH, nAlign );
        
        int sX = clip.left;
        int sY = clip.top;

        SetPosition(dX , dY);
    	
        // The clip is given in source pixels. Only its drawn size is scaled.
        Rect srcRect = new Rect(sX, sY, sX + nWidth, sY + nHeight);
        Rect desRect = new Rect(dX, dY, dX + scaleW, dY + scaleH);
        	
    	_canvas.drawBitmap(m_bitmap, srcRect, desRect, null);    	
    }
    
    /*************************************************************************
	 * 파일명	: void DrawNumber(Canvas _canvas, long nNumber, int nX, int nY, int nSpace, int nCount, int nAlign)
	 * I / O	: I ( nX	- x column,
	 :				  nY	- y row,
	 :				  nNumber - Number,
	 :				  nAlign	- Align LEFT,RIGHT,HCENTER,TOP,BOTTOM,VCENTER 의 조합 
	 :				  nCount	- 그림 Number 숫자 갯수,
	 :				  nSpace	- 숫자와 숫자 사이 뛸칸 ) 
	 : 			  O ( None )
	 : 설명		: 이미지를 연결 함으로써 임의의 숫자가 되는효과
	 *************************************************************************/
    public void DrawNumber(Canvas _canvas, long nNumber, int nX, int nY, int nSpace, int nCount, int nAlign)
    {
    	long nValue			= nNumber;
        int nNumCnt	= nCount;
        int nNumLen		= 0;
        // Holds at most 10 digits, so nNumber and nCount must both stay within 10 digits.
        int[]	nImgNum		= new int[10];
        
        // A positive nCount pads with leading zeros, so 42 with nCount 5 draws 00042. Longer
        // numbers still draw every digit, and values of 0 or less draw zeros.
        if( nNumCnt > 0 )
        {
        	while( true )
        	{
        		if( nValue <= 0.0f )
        		{
        			nImgNum[nNumLen] = 0;
        		}
        		else
        		{
        			nImgNum[nNumLen] = (int)(nValue%10);
        		}
        		nNumLen++;
        		--nNumCnt;
        		if( nValue > 0.0f )
        		{
        			nValue = nValue/10;
        		}
	 			// 높은자리가 0인 경우도 함께 그려주결
        		if( nNumCnt <= 0 && nValue <= 0.0f )
        		{
        			break;
        		}
        	}
        }
        else
        {
        	// Always draws at least one digit, so 0 draws "0". The number is expected to be
        	// non-negative.
        	do 
        	{
	       		nImgNum[nNumLen] = (int)(nValue%10);
	       		nNumLen++;
	       		nValue = nValue/10;
        	}while( nValue > 0.0f );
        }

        int x;
        int y, y1;

        if( (nAlign & 0xF0) == LEFT )
		{
			x = nX;	
		}
        else if( (nAlign & 0xF0) == RIGHT )
		{        
        	// The total width is n * w + (n - 1) * space. For 3 digits, width 20 and space 2, that
        	// is 64, so x = nX - 64. HCENTER gives nX - 32.
        	x = nX - (GetWidth() + nSpace) * nNumLen + nSpace;
        }
		else
		{
			x = nX - (((GetWidth() + nSpace) * nNumLen - nSpace) / 2);
		}
		
		if( (nAlign & 0x0F) == TOP )
		{
			y1	= nY;
		}
	    else if( (nAlign & 0x0F) == BOTTOM )
		{
	    	y1	= nY - GetHeight();
		}
		else
		{
			y1 = nY - (GetHeight() / 2);
		}
		
		for( int i = 0; i < nNumLen; i++ )
		{
			y = y1;
			// Digits are stored lowest first, so they are drawn in reverse. Each digit is used as
			// a frame index, so the strip must hold digits 0-9 as frames 0-9.
			DrawFrame(_canvas, nImgNum[nNumLen - (i+1)], x + (GetWidth() + nSpace)*i, y, LEFT | TOP);
		}
    }
    
    /**
     * Returns the offset subtracted from x: the full width for RIGHT, half for HCENTER, otherwise
     * 0.
     */
    int GetHorAlign( int nWidth, int nAlign )
	{
		if( (nAlign & 0xF0) == RIGHT )
		{
			return nWidth;
		}
		else if( (nAlign & 0xF0) == HCENTER )
		{
			return (nWidth >> 1);
		}
		return 0;
	}
	
	int GetVerAlign( int nHeight, int nAlign )
	{
		if( (nAlign & 0x0F) == BOTTOM )
		{
			return nHeight;
		}
		else if( (nAlign & 0x0F) == VCENTER )
		{
			return (nHeight >> 1);
		}
		return 0;
	}
    
    /*************************************************************************
	 * 파일명	: boolean CollisionCheck(ImageManager _targetImg)
	 * I / O	: I ( _targetImg - 충돌 Target Image ) O ( 충돌 체크결과(T,F) )
	 * 설명		: 두 이미지 간의 충돌 체크
	 ************************************************************************/ 
    public boolean CollisionCheck(ImageManager _targetImg)
    {
    	m_intersectRect.left = m_position.x;
        m_intersectRect.top = m_position.y;
        m_intersectRect.right = m_position.x + GetWidth();
        m_intersectRect.bottom = m_position.y + GetHeight();
        
        // Rect.intersect takes right and bottom edges. When it returns true it also shrinks
        // m_intersectRect to the overlap.
        return m_intersectRect.intersect(_targetImg.GetPosition().x, _targetImg.GetPosition().y, 
        								 _targetImg.GetPosition().x + _targetImg.GetWidth(), _targetImg.GetPosition().y + _targetImg.GetHeight() );
    }
    
    /*************************************************************************
	 * 파일명	: boolean CollisionCheck( int nX, int nY )
	 * I / O	: I (nX - 좌표x), (nY - 좌표y) O ( 충돌 체크결과(T,F) )
	 * 설명		: x, y좌표와 이미지 간의 충돌 체크
	 ************************************************************************/
    public boolean CollisionCheck( int nX, int nY )
    {    	
    	m_intersectRect.left = m_position.x;
        m_intersectRect.top = m_position.y;
        m_intersectRect.right = m_position.x + GetWidth();
        m_intersectRect.bottom = m_position.y + GetHeight();
        
        // Tests the point as a 1x1 rectangle.
        return m_intersectRect.intersect(nX, nY, nX + 1, nY + 1);
    }

    /*************************************************************************
	 * 파일명	: boolean CollisionCheck( Point _point )
	 * I / O	: I ( _point - Point(2D) 좌표 ) O ( 충돌 체크결과(T,F) )
	 * 설명		: Point(2D) 와 이미지 간의 충돌 체크
	 ************************************************************************/
    public boolean CollisionCheck( Point _point )
    {    	
    	m_intersectRect.left = m_position.x;
        m_intersectRect.top = m_position.y;
        m_intersectRect.right = m_position.x + GetWidth();
        m_intersectRect.bottom = m_position.y + GetHeight();

        return m_intersectRect.intersect(_point.x, _point.y, _point.x + 1, _point.y + 1);
    }
    
    /*************************************************************************
	 * 파일명	: boolean CollisionCheck( Rect _rect )
	 * I / O	: I ( _rect - Rect(사각형) ) O ( 충돌 체크결과(T,F) )
	 * 설명		: Rect와 이미지 간의 충돌 체크
	 ************************************************************************/    
    public boolean CollisionCheck( Rect _rect )
    {     	
    	// When this returns true, Rect.intersect shrinks the caller's _rect to the overlap.
    	return _rect.intersect(m_position.x, m_position.y, m_position.x + GetWidth(), m_position.y + GetHeight());
    }    
    
	public void		SetDepth( int depth )
	{
		m_depth	= depth;
	}
    
	public int		GetDepth()
	{
		return m_depth;
	}
    
	public Bitmap GetBitmap()
	{
		return m_bitmap;
	}
}
