/*
 * Runs one play session of a pair-matching tile game over up to STAGE_MAX stages. The board is a
 * 7-by-14 grid whose inner 5-by-12 cells hold pairs of blocks and item blocks, and two equal
 * blocks vanish when FindPath links them through empty cells with at most two bends. Draw is
 * called once per frame and drives a state machine (start banner, play, clear tally, game over,
 * game-over menu, ending), while the touch handlers only set flags and cells that the next Draw
 * consumes. The grid m_nMapData, the per-type counts m_nTypeCount and m_nBlockCount are kept
 * consistent: SetMapData builds them, DrawPlay removes matched pairs from all three, and MixBlock
 * moves codes between occupied cells without changing the counts. Enter must run first because it
 * allocates every buffer, image, sound and timer the other methods use.
 */
package sylavel.AnimalPangPang.GameStageState;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Random;

import sylavel.AnimalPangPang.GamePopState.GamePopState;
import sylavel.AnimalPangPang.Interface.GameManager;
import sylavel.AnimalPangPang.Interface.GameState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.GameTimer;
import sylavel.AnimalPangPang.Util.ImageManager;
import sylavel.AnimalPangPang.Util.MediaManager;
import sylavel.AnimalPangPang.Util.PublicData;
import sylavel.AnimalPangPangLite.R;

/**
 * Singleton state for the stage screen; GetSingleton hands out the one instance and DestroyState
 * drops it, while Enter and Exit allocate and free everything the instance works with.
 */
public class GameStageState extends GameState {
    // 게임 상태
    private final static int GAMESTART = 0;
    /**
     * Flow between states: GAMESTART leads to GAMEPLAY, which leads to GAMECLEAR (a tap returns to
     * GAMESTART with the next stage), to GAMEENDING after the last stage, or to GAMEOVER, which
     * turns into GAMEOVERMENU when its timer fires.
     */
    private final static int GAMEPLAY = 1;
    private final static int GAMECLEAR = 2;
    private final static int GAMEOVER = 3;
    private final static int GAMEOVERMENU = 4;
    private final static int GAMEENDING = 5;

    // 상수
    private final static int STAGE_MAX = 20;
    /**
     * Block codes in m_nMapData run from 1 to BLOCK_TYPECNT, item codes start at ITEM_HINT, and 0
     * marks an empty cell; m_nTypeCount and the block sprite sheet put block code c at c - 1
     * (0..14) and item code c at c - ITEM_HINT + BLOCK_TYPECNT (15..17), giving TOTAL_TYPECNT
     * slots.
     */
    private final static int BLOCK_TYPECNT = 15;
    private final static int ITEM_TYPECNT = 3;
    private final static int TOTAL_TYPECNT = BLOCK_TYPECNT + ITEM_TYPECNT;
    /**
     * Cell size in pixels; PressPlay divides touch offsets by these and every draw multiplies cell
     * indices by them.
     */
    private final static int BLOCK_WIDTH = 50;
    private final static int BLOCK_HEIGHT = 74;
    /**
     * The grid keeps a one-cell empty border: SetMapData fills only rows 1..MAP_ROW-2 and columns
     * 1..MAP_COL-2, and nothing later writes a block there, so FindPath can route lines around the
     * outside of the blocks.
     */
    private final static int MAP_COL = 14;
    private final static int MAP_ROW = 7;
    /**
     * Screen point the grid is centred on; Enter derives m_nMapLeft and m_nMapTop from it, and the
     * combo banner and its count are placed around it.
     */
    private final static int MAP_CENTER_X = 458;
    private final static int MAP_CENTER_Y = 236;
    /**
     * AddScore clamps m_nScore to this value, and a stored high score equal to it no longer
     * triggers the new-record sound.
     */
    private final static int SCORE_MAX = 999999;

    // 아이템 인덱스
    private final static int IDX_HINT = 0;
    private final static int IDX_TIME = 1;
    private final static int IDX_MIX = 2;

    // 아이템 타입
    private final static int ITEM_HINT = 50;
    private final static int ITEM_TIME = 51;
    private final static int ITEM_MIX = 52;

    // 게임 오버 메뉴
    private final static int OVER_NONE = 0;
    private final static int OVER_RETRY = 1;
    private final static int OVER_MAIN = 2;
    private final static int OVER_EXIT = 3;

    /**
     * Cells of one connectable pair chosen by Count_DeleteBlock; the hint item removes exactly
     * this pair.
     */
    private Hint m_Hint;                                            // 힌트
    /**
     * Indexed [row][col] with the codes described at BLOCK_TYPECNT; 0 means empty, and only empty
     * cells may carry a path.
     */
    private int[][] m_nMapData;                                     // 맵 정보
    /**
     * Number of non-empty cells; it drops by 2 per removed pair, and reaching 0 ends the stage.
     */
    private int m_nBlockCount;                                      // 맵에 존재하는 블록 카운트
    private int m_nStage;                                           // 스테이지
    private int m_gameState;                                        // 게임 상태
    /**
     * Remaining cells per type slot; each entry stays even because blocks are placed and removed
     * in pairs, which MixBlock relies on when it deals types out two at a time.
     */
    private int[] m_nTypeCount;                                     // 블록 종류 카운트
    /**
     * Set by PressPlay on a match; DrawPlay then draws the connecting line and break effect for
     * one frame and clears the pair from the map.
     */
    private boolean m_bDelete;                                      // 삭제 여부
    /**
     * Connectable pairs found by the last Count_DeleteBlock scan; 0 triggers a reshuffle or the
     * mix popup.
     */
    private int m_nDelCount;                                        // 현재 삭제 가능한 블록 수
    /**
     * Result of the latest FindPath call; nType 0 is a straight line, 1 one bend, 2 two bends, 3
     * no connection.
     */
    private Path m_Path;                                            // 두 블록 사이의 경로
    private boolean m_bSelect;                                      // 블록이 선택된 상태인지 여부
    /**
     * True while the finger stays down after a selection; DrawMap then draws the selected block
     * enlarged, and once TouchReleased clears it DrawPlay shows the pulsing select effect instead.
     */
    private boolean m_bSelectZoom;                                  // 선택된 블록이 커진 상태인지 여부
    private int m_nSelectRow;                                       // 선택된 블록의 Row
    private int m_nSelectCol;                                       // 선택된 블록의 Col
    /**
     * Cell of the latest board tap, or of the hint's second block; after a match it is the second
     * cell DrawPlay clears.
     */
    private int m_nPressRow;                                        // 사용자가 선택한 블록의 Row
    private int m_nPressCol;                                        // 사용자가 선택한 블록의 Col
    /**
     * Frame counter for the select effect, cycling 0..49 in DrawPlay.
     */
    private int m_nSelectAni;                                       // 선택 이펙트 애니메이션 카운트
    /**
     * Frame counter shared by every state; each state change resets it to 0 and each state reads
     * it for its own timing.
     */
    private int m_nAniCnt;                                          // 애니메이션 카운트
    /**
     * Splits GAMESTART into two phases: false while the ready/start banner plays for 25 frames,
     * true while the blocks are revealed diagonally for 23 frames.
     */
    private boolean m_bStartAni;                                    // 스테이지 시작 애니메이션 실행 중인지 여부
    private long m_nHighScore;                                      // 최고 점수
    private boolean m_bHighScore;                                   // 최고 점수가 갱신되었는지 여부
    private long m_nScore;                                          // 플레이 점수
    /**
     * Seconds allowed for the current stage; the divisor of the time gauge and the cap for the
     * time item.
     */
    private int m_nTotalTime;                                       // 스테이지 플레이 시간
    /**
     * Seconds left; the play timer takes one per second, the time item adds 10, and the clear or
     * ending tally turns each leftover second into 100 points.
     */
    private int m_nTime;                                            // 남은 시간
    /**
     * Incremented each GAMEPLAY frame by DrawUI; its parity alternates the gauge fill and the
     * warning overlay once 10 seconds or fewer remain.
     */
    private int m_nTimeUICnt;                                       // 남은 시간이 10초 이하일 때 UI 애니메이션 카운트
    /**
     * Set when an item is used so DrawUI shows that button pressed for a single frame, then clears
     * it.
     */
    private boolean m_bItemClick;                                   // 아이템 버튼 클릭 여부
    private int m_nItemClickIndex;                                  // 사용한 아이템의 인덱스
    /**
     * Uses left per item, starting at 1 each; clearing an item-block pair adds one, up to 8.
     */
    private int[] m_nItemCnt;                                       // 아이템 갯수
    private boolean m_bCombo;                                       // 콤보 UI 출력 여부
    private int m_nComboCnt;                                        // 콤보 카운트
    /**
     * Frames the combo banner has been shown; the banner hides after 10.
     */
    private int m_nComboAni;                                        // 콤보 UI 애니메이션 카운트
    private int m_nMapLeft;                                         // 맵 좌측 X좌표
    private int m_nMapTop;                                          // 맵 상단 Y좌표
    private int m_nTimeGaugeWidth;                                  // 시간 게이지 최대 너비
    /**
     * Frames since a menu or OK button was pressed; the action fires once it reaches 3, so the
     * pressed frame is seen first.
     */
    private int m_nClickCnt;                                        // 버튼 클릭 효과 카운트
    private boolean m_bButtonClick;                                 // 버튼 클릭 여부
    private int m_nSelectClick;                                     // 버튼 종류 저장
    /**
     * Fires once per second during play; paused while the mix popup shows.
     */
    private GameTimer m_TPlayTime;                                  // 플레이 타임 타이머
    /**
     * Restarted on every match; a match that arrives before it elapses counts toward a combo.
     */
    private GameTimer m_TCombo;                                     // 콤보 UI 출력 시간
    /**
     * Set by a tap on the pause button and consumed by DrawUI, which draws the pressed button once
     * and then pushes the pause popup state.
     */
    private boolean m_bPauseBtnClick;                               // 일시 정지 메뉴 클릭 여부
    /**
     * Holds the mix popup for one second before the board is reshuffled or the game ends.
     */
    private GameTimer m_TMixTime;                                   // 섞기 팝업 지속 시간 체크
    private boolean m_bMixPopup;                                    // 섞기 팝업 출력 여부
    /**
     * Two looping tracks per stage range: index 0 for normal play, index 1 once 10 seconds or
     * fewer remain.
     */
    private MediaManager[] m_SndGameBg;                             // 게임 배경음
    private int m_SndBgIndex;                                       // 현재 배경음 인덱스
    /**
     * True while the ending screen converts leftover seconds into score; the OK popup shows only
     * after it turns false.
     */
    private boolean m_bEndingSum;                                   // 엔딩 점수 합산 여부
    /**
     * Keeps the game-over image up for two seconds before the menu appears.
     */
    private GameTimer m_TGameOver;                                  // 스테이지 실패 UI 출력 시간

    // 이미지
    private ImageManager m_ImgStageBG;                              // 스테이지 배경 이미지
    private ImageManager[] m_ImgCloud;                              // 구름 이미지
    /**
     * Per cloud: x, y, pixels moved per frame, frames to wait off screen, and frames waited so
     * far.
     */
    private int[][] m_nCloud;                                       // 구름 정보
    private ImageManager m_ImgBlockBG;                              // 블록 배경 이미지
    private ImageManager m_ImgBlock;                                // 블록 이미지
    private ImageManager m_ImgSelect;                               // 블록 선택 이펙트 이미지
    private ImageManager m_ImgLine;                                 // 선 이미지
    private ImageManager m_ImgEffect;                               // 블록 삭제 효과
    private ImageManager m_ImgStageNum;                             // 스테이지 넘버 이미지
    private ImageManager m_ImgBestScoreNum;                         // 최고 점수 넘버 이미지
    private ImageManager m_ImgScoreNum;                             // 점수 넘버 이미지
    private ImageManager[] m_ImgUI;                                 // UI 이미지
    private ImageManager[] m_ImgTimeBar;                            // 타임 바 이미지
    private ImageManager[] m_ImgItemBtn;                            // 아이템 버튼 이미지
    private ImageManager m_ImgItemNum;                              // 아이템 넘버 이미지
    private ImageManager m_ImgPauseBtn;                             // 일시 정지 버튼
    private ImageManager[] m_ImgStart;                              // 게임 스타트 이미지
    private ImageManager[] m_ImgOver;                               // 게임 오버 이미지
    private ImageManager[] m_ImgOverPopup;                          // 게임 오버 팝업 이미지
    private ImageManager[] m_ImgOverMenu;                           // 게임 오버 메뉴 버튼 이미지
    private ImageManager m_ImgCombo;                                // 콤보 이미지
    private ImageManager m_ImgComboNum;                             // 콤보 넘버 이미지
    private ImageManager m_ImgClear;                                // 스테이지 클리어 이미지
    private ImageManager m_ImgSmallPopup;                           // 작은 팝업 이미지
    private ImageManager m_ImgMixText;                              // 섞기 텍스트
    private ImageManager[] m_ImgEnding;                             // 엔딩

    private Paint FontPaint;                                        // 페인트

    // 시간
    private static final int[] PLAYTIME = {90, 90, 90, 90, 90, 85, 85, 85, 80, 80, 75, 70, 65, 60, 55, 50, 45, 40, 35, 30};

    // 스테이지별 블록 타입
    private static final int[] STAGE_BLOCKTYPE = {10, 11, 12, 13, 13, 13, 14, 14, 14, 14};

    private Random rand;                                            // 랜덤변수

    /**
     * Created lazily by GetSingleton and cleared by DestroyState.
     */
    private static GameStageState m_gameStageState = null;          // 싱글톤 객체

    /**
     * Prepares a fresh session at stage 1: allocates buffers, loads images and the stage music,
     * sizes the grid from image sizes, deals the first board and creates the timers unstarted, so
     * the countdown begins only when the start animation in Draw restarts the play timer.
     */
    @Override
    public void Enter() {
        // 메모리 할당
        rand = new Random();

        FontPaint = new Paint();
        FontPaint.setTextSize(30);
        FontPaint.setColor(Color.BLACK);

        // m_Path and m_Hint must exist before SetMapData, whose Count_DeleteBlock call runs
        // FindPath and records a hint.
        m_Path = new Path();
        m_Hint = new Hint();

        m_nMapData = new int[MAP_ROW][MAP_COL];                                     // 맵 정보
        m_nTypeCount = new int[TOTAL_TYPECNT];                                      // 블록 종류 카운트
        m_nItemCnt = new int[ITEM_TYPECNT];                                         // 아이템 갯수
        m_nCloud = new int[2][5];                                                   // 구름 정보
        // Allocated before LoadImage because LoadImage_StageBG fills both slots with the stage
        // music.
        m_SndGameBg = new MediaManager[2];                                          // 배경음 (기본, 남은 시간 10초 이하)

        m_gameState = GAMESTART;                                                    // 게임 상태
        // Set before LoadImage so the background, clouds and music are chosen for stage 1.
        m_nStage = 1;                                                               // 스테이지
        // Read once here; AddScore, InitGameOver and the ending tally compare against this value
        // for the whole session.
        m_nHighScore = GameManager.GetSingleton().GetHighScore();                   // 최고 점수

        // 이미지
        LoadImage();

        m_bHighScore = false;                                                       // 최고 점수 갱신 여부
        m_bSelect = false;                                                          // 선택 상태 여부
        m_bSelectZoom = false;                                                      // 선택 블록 확대 여부
        m_bDelete = false;                                                          // 삭제 상태
        m_bStartAni = false;                                                        // 스타트 애니메이션 실행 중인지 여부
        m_nSelectCol = 0;                                                           // 선택된 블록의 Col
        m_nSelectRow = 0;                                                           // 선택된 블록의 Row
        m_nSelectAni = 0;                                                           // 선택 애니 카운트
        m_nAniCnt = 0;                                                              // 애니메이션 카운트
        m_nTimeUICnt = 0;                                                           // UI 애니메이션 카운트
        // SetMapData increments this once per placed cell, so it must start at 0.
        m_nBlockCount = 0;                                                          // 블록 카운트
        m_bCombo = false;                                                           // 콤보 UI 출력 여부
        m_nComboCnt = 0;                                                            // 콤보 카운트
        m_nScore = 0;                                                               // 현재 점수
        m_bItemClick = false;                                                       // 아이템 클릭 여부
        m_bButtonClick = false;
        m_nClickCnt = 0;
        m_nSelectClick = OVER_NONE;
        m_bMixPopup = false;
        m_bEndingSum = false;

        for(int i = 0; i<ITEM_TYPECNT; i++){
            m_nItemCnt[i] = 1;                                                      // 아이템 갯수 초기화
        }
        // Full width of the gauge fill image; DrawUI clips it in proportion to the time left.
        m_nTimeGaugeWidth = m_ImgTimeBar[1].GetWidth();                             // 시간 UI 길이
        // Centres the grid horizontally: the span is MAP_COL cells of BLOCK_WIDTH plus the extra
        // width of the block background over one cell. For a 60-pixel background: 458 - (60 - 50 +
        // 700) / 2 = 458 - 355 = 103.
        m_nMapLeft = MAP_CENTER_X - ((m_ImgBlockBG.GetWidth()-BLOCK_WIDTH + (BLOCK_WIDTH * MAP_COL)) / 2);
        // Same centring vertically, using MAP_ROW rows of BLOCK_HEIGHT and the extra height of the
        // block background.
        m_nMapTop = MAP_CENTER_Y - ((m_ImgBlockBG.GetHeight()-BLOCK_HEIGHT + (BLOCK_HEIGHT * MAP_ROW)) / 2);

        // 맵 데이터 설정
        SetMapData();

        // 구름 데이터 설정
        for(int i = 0; i<2; i++)
            SetCloud(i, true);

        // 플레이 시간 설정
        SetPlayTime(m_nStage);

        // 플레이 시간, 콤보 시간, 섞기 팝업 시간, 게임 오버 출력 시간 측정 타이머
        m_TPlayTime = new GameTimer(1000, false);
        m_TCombo = new GameTimer(1000, false);
        m_TMixTime = new GameTimer(1000, false);
        m_TGameOver = new GameTimer(2000, false);

        // 게임 상태를 스테이지 플레이 상태로 변경
        GameManager.GetSingleton().SetState(GameManager.GAMESTATE.GAME_STAGE_STATE);
    }

    /**
     * Stops and releases both music tracks, destroys every image and drops all references; after
     * this the instance must pass through Enter again before Draw or any touch handler runs.
     */
    @Override
    public void Exit() {
        // 팝업 뷰 설정 변경
        PublicData.GetSingleton().setGone();

        // 이미지 삭제
        DeleteImage();

        // 음악 해제
        for(int i = 0; i<2; i++){
            if(m_SndGameBg[i] != null){
                if(m_SndGameBg[i].IsPlaying())
                    m_SndGameBg[i].Stop();
                m_SndGameBg[i].ReleaseSound();
                m_SndGameBg[i] = null;
            }
        }
        m_SndGameBg = null;

        // 메모리 해제
        m_Path.Delete();
        m_Path = null;

        m_Hint.Delete();
        m_Hint = null;

        rand = null;
        FontPaint = null;

        m_TPlayTime = null;
        m_TCombo = null;
        m_TMixTime = null;
        m_TGameOver = null;

        m_nMapData = null;
        m_nTypeCount = null;
        m_nItemCnt = null;
        m_nCloud = null;

        System.gc();
    }

    /**
     * Pauses the current track only when sound is on, matching the checks where it is started, and
     * freezes all four timers so no countdown advances while paused.
     */
    @Override
    public void Pause() {
        if(GameManager.GetSingleton().GetSoundOn())
            m_SndGameBg[m_SndBgIndex].Pause();

        m_TPlayTime.Pause();
        m_TCombo.Pause();
        m_TMixTime.Pause();
        m_TGameOver.Pause();
    }

    /**
     * Mirror of Pause: resumes the track under the same sound check and lets all four timers run
     * again.
     */
    @Override
    public void Resume() {
        if(GameManager.GetSingleton().GetSoundOn())
            m_SndGameBg[m_SndBgIndex].Resume();

        m_TPlayTime.Resume();
        m_TCombo.Resume();
        m_TMixTime.Resume();
        m_TGameOver.Resume();
    }

    /**
     * Unused; all per-frame updates happen inside Draw.
     */
    @Override
    public void Logic() {

    }

    /**
     * Update and render in one pass: draws the background and clouds, then runs the current state,
     * advancing counters, timers and state changes while it draws, so the game moves one step per
     * call.
     */
    @Override
    public void Draw(Canvas _canvas) {
        // 배경
        m_ImgStageBG.Draw(_canvas);

        // 구름
        for(int i = 0; i<2; i++){
            // A cloud is drawn and moved left by its speed while x lies between minus its width
            // and SCREEN_WIDTH; once outside it counts frames until m_nCloud[i][3], then SetCloud
            // puts it back at the right edge. A cloud placed at SCREEN_WIDTH + 1 at start
            // therefore waits before it first appears.
            if(m_nCloud[i][0] > -m_ImgCloud[i].GetWidth() && m_nCloud[i][0] <= GameManager.SCREEN_WIDTH){
                m_ImgCloud[i].Draw(_canvas, m_nCloud[i][0], m_nCloud[i][1], ImageManager.LEFT | ImageManager.TOP);
                m_nCloud[i][0] -= m_nCloud[i][2];
            }
            else {
                m_nCloud[i][4]++;
                if(m_nCloud[i][4] == m_nCloud[i][3])
                    SetCloud(i, false);
            }
        }

        switch (m_gameState){
            case GAMESTART :
            {
                // Banner-phase sounds: ready plays and the popup view is shown on frame 0, start
                // plays on frame 15.
                if(!m_bStartAni){
                    if(m_nAniCnt == 0){
                        GameManager.GetSingleton().SoundPlay(GameManager.SND_READY);
                        PublicData.GetSingleton().setVisible();
                    }
                    else if(m_nAniCnt == 15) {
                        GameManager.GetSingleton().SoundPlay(GameManager.SND_START);
                    }
                }


                // 블록
                DrawMap(_canvas);

                // UI
                DrawUI(_canvas);

                if(!m_bStartAni){
                    // 스타트 이미지
                    if(m_nAniCnt < 8){
                        // The ready banner grows by 0.2 per frame: frame 0 gives 0.2, frame 7
                        // gives 1.6.
                        m_ImgStart[0].SetScaile((float)((m_nAniCnt+1) * 2 / 10.0), (float)((m_nAniCnt+1) * 2 / 10.0));
                    }
                    else if(m_nAniCnt < 15) {
                        // Then it shrinks: frame 8 gives (16 - 9) * 0.2 = 1.4, frame 14 gives 0.2.
                        m_ImgStart[0].SetScaile((float)((16 - (m_nAniCnt+1)) * 2 / 10.0), (float)((16 - (m_nAniCnt+1)) * 2 / 10.0));
                    }

                    // Ready shows on frames 0-14 and the start image on frames 15-24.
                    if(m_nAniCnt < 15)
                        m_ImgStart[0].Draw(_canvas, GameManager.SCREEN_WIDTH_HALF, GameManager.SCREEN_HEIGHT_HALF, ImageManager.HCENTER | ImageManager.VCENTER);
                    else if(m_nAniCnt < 25)
                        m_ImgStart[1].Draw(_canvas, GameManager.SCREEN_WIDTH_HALF, GameManager.SCREEN_HEIGHT_HALF, ImageManager.HCENTER | ImageManager.VCENTER);


                }

                // The banner phase ends after 25 frames and switches to the reveal; the reveal
                // ends at 23 frames, after DrawMap's diagonal wave has passed every filled cell
                // (row + column reaches at most 17), and play then begins.
                m_nAniCnt++;
                if(!m_bStartAni){
                    if(m_nAniCnt == 25){
                        m_nAniCnt = 0;
                        m_bStartAni = true;
                    }
                }
                else {
                    if(m_nAniCnt == 23) {
                        m_bStartAni = false;
                        m_nAniCnt = 0;
                        m_nTimeUICnt = 0;
                        // Restarting the play timer here means the countdown only begins once the
                        // board is visible.
                        m_TPlayTime.Reset(1000, true);
                        m_gameState = GAMEPLAY;
                        PublicData.GetSingleton().setGone();

                        if(GameManager.GetSingleton().GetSoundOn())
                            m_SndGameBg[m_SndBgIndex].Play();
                    }
                }
                break;
            }
            case GAMEPLAY :
            {
                DrawPlay(_canvas);
                break;
            }
            case GAMECLEAR :
            {
                // 블록
                DrawMap(_canvas);

                // UI
                DrawUI(_canvas);

                // The clear banner pops in at 0.3, 0.6 and then full scale over the first three
                // frames.
                if(m_nAniCnt == 0){
                    m_ImgClear.SetScaile(0.3f, 0.3f);
                }
                else if(m_nAniCnt == 1){
                    m_ImgClear.SetScaile(0.6f, 0.6f);
                }
                else if(m_nAniCnt == 2){
                    m_ImgClear.SetScaile(1.0f, 1.0f);
                }
                m_ImgClear.Draw(_canvas, GameManager.SCREEN_WIDTH_HALF, GameManager.SCREEN_HEIGHT_HALF, ImageManager.HCENTER | ImageManager.VCENTER);

                m_nAniCnt++;
                // From frame 3 on, each frame converts one leftover second into 100 points; 20
                // seconds left take 20 frames and add 2,000.
                if(m_nAniCnt >= 3){
                    if(m_nTime > 0){
                        AddScore(100);
                        m_nTime--;
                    }
                }
                break;
            }
            case GAMEOVER :
            {
                // 블록
                DrawMap(_canvas);

                // UI
                DrawUI(_canvas);

                m_ImgOver[0].Draw(_canvas);                                         // 아웃포커스
                m_ImgOver[1].Draw(_canvas);                                         // 오버

                // Switches to the menu once the timer armed by InitGameOver reports it is due,
                // with no button press pending.
                if(m_TGameOver.IsUpdate()){
                    m_gameState = GAMEOVERMENU;
                    m_bButtonClick = false;
                    m_nClickCnt = 0;
                    m_nSelectClick = OVER_NONE;
                }
                break;
            }
            case GAMEOVERMENU :
            {
                // 블록
                DrawMap(_canvas);

                // UI
                DrawUI(_canvas);

                // 게임 오버 메뉴
                m_ImgOverPopup[0].Draw(_canvas);                                    // 팝업 배경
                m_ImgOverPopup[1].Draw(_canvas);                                    // 게임 오버 타이틀 이미지
                for(int i = 0; i<3; i++){
                    // Button i shows its pressed frame when it is the pending choice, that is when
                    // m_nSelectClick is i + 1.
                    if(m_bButtonClick && m_nSelectClick-1 == i){
                        m_ImgOverMenu[i].DrawFrame(_canvas, 1);
                    }
                    else {
                        m_ImgOverMenu[i].DrawFrame(_canvas, 0);
                    }
                }

                if(m_bButtonClick){
                    m_nClickCnt++;
                    // The choice acts on the third frame after the press so the pressed frame is
                    // visible first.
                    if(m_nClickCnt >= 3){

                        m_bButtonClick = false;
                        m_nClickCnt = 0;

                        switch (m_nSelectClick){
                            case OVER_RETRY :
                            {
                                // Retry hands this same singleton to ChangeState, starting the
                                // stage state again.
                                ChangeState(GetSingleton());
                                break;
                            }
                            case OVER_MAIN :
                            {
                                ChangeState(TitleState.GetSingleton());
                                break;
                            }
                            case OVER_EXIT :
                            {
                                // Exit only raises GameManager's exit flag; the shutdown itself is
                                // left to GameManager.
                                GameManager.GetSingleton().m_bExit = true;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case GAMEENDING:
            {
                // 블록
                DrawMap(_canvas);

                // UI
                DrawUI(_canvas);

                // The ending tally works like the clear tally; the OK popup appears once it
                // finishes or a tap skips it.
                if(m_bEndingSum){

                    m_nAniCnt++;
                    if(m_nAniCnt >= 3){

                        // On the first tally frame the final score, counting every leftover second
                        // at 100 points, is saved when it beats the high score read at Enter;
                        // 50,000 points with 12 seconds left compares 51,200.
                        if(m_nAniCnt == 3){
                            // 최고기록 갱신여부 체크
                            if(m_nScore + (m_nTime * 100) > m_nHighScore)
                                GameManager.GetSingleton().SaveScore(m_nScore + (m_nTime * 100));
                        }

                        // Converts one second per frame; when none remain the tally ends and the
                        // popup shows from the next frame.
                        if(m_nTime > 0){
                            AddScore(100);
                            m_nTime--;
                        }
                        else {
                            m_bEndingSum = false;
                        }
                    }
                }
                else {
                    m_ImgSmallPopup.Draw(_canvas);

                    // 엔딩 이미지 출력
                    m_ImgEnding[0].Draw(_canvas);
                    if(m_bButtonClick)
                        m_ImgEnding[1].DrawFrame(_canvas, 1);
                    else
                        m_ImgEnding[1].DrawFrame(_canvas, 0);

                    // After the OK press has been shown for 3 frames the game returns to the title
                    // state.
                    if(m_bButtonClick){
                        m_nClickCnt++;
                        if(m_nClickCnt >= 3){

                            m_bButtonClick = false;
                            m_nClickCnt = 0;

                            ChangeState(TitleState.GetSingleton());
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Routes a tap by state: play taps go to PressPlay, clear and ending taps skip the score
     * tally, and menu or OK taps start a button press that Draw completes a few frames later. Taps
     * during GAMESTART and GAMEOVER are ignored.
     */
    @Override
    public void TouchPressed(MotionEvent event) {
        switch (m_gameState){
            case GAMEPLAY:
            {
                PressPlay((int) event.getX(), (int) event.getY());
                break;
            }
            case GAMECLEAR:
            {
                // Taps are ignored during the banner's first five frames; after that the rest of
                // the tally is added at once and the next stage is set up.
                if(m_nAniCnt >= 5){
                    if(m_nTime > 0){
                        AddScore(m_nTime * 100);
                    }

                    // 다음 스테이지
                    m_nStage++;
                    // The stage must be incremented first: the background swap, the play time and
                    // the number of block types all read m_nStage.
                    LoadImage_StageBG(true);


                    m_bCombo = false;
                    m_nComboCnt = 0;
                    m_bItemClick = false;
                    // Zeroed since the leftover time has just been paid out; SetPlayTime below
                    // sets the next stage's full time.
                    m_nTime = 0;

                    SetPlayTime(m_nStage);
                    // m_nBlockCount is already 0 because the stage ended by clearing the board, so
                    // SetMapData's count starts from zero.
                    SetMapData();

                    // Back to the start animation for the new board, beginning with the banner
                    // phase.
                    m_gameState = GAMESTART;
                    m_nAniCnt = 0;
                    m_bStartAni = false;
                }
                break;
            }
            case GAMEOVERMENU:
            {
                PressGameOverMenu((int) event.getX(), (int) event.getY());
                break;
            }
            case GAMEENDING:
            {
                if(m_bEndingSum){
                    // Same five-frame guard as the clear screen; skipping adds the remaining bonus
                    // and shows the OK popup.
                    if(m_nAniCnt >= 5){
                        if(m_nTime > 0){
                            AddScore(m_nTime * 100);
                        }

                        m_bEndingSum = false;
                    }
                }
                else {
                    // Only the OK button responds, and only once until its press completes in
                    // Draw.
                    if(!m_bButtonClick){
                        // 확인 버튼 클릭
                        if(m_ImgEnding[1].CollisionCheck((int) event.getX(), (int) event.getY())){
                            m_bButtonClick = true;
                            m_nClickCnt = 0;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void TouchDrag(MotionEvent event) {

    }

    /**
     * Ends the enlarged preview; the block itself stays selected.
     */
    @Override
    public void TouchReleased(MotionEvent event) {
        // 선택된 블록의 확대 해제
        m_bSelectZoom = false;
    }

    /**
     * Lazily creates the single instance; retry in the game-over menu depends on this returning
     * the same object.
     */
    public static GameStageState GetSingleton() {
        if(m_gameStageState == null) {
            m_gameStageState = new GameStageState();
            return m_gameStageState;
        }
        else
            return m_gameStageState;
    }

    /**
     * Drops the stored instance so the next GetSingleton builds a new one.
     */
    @Override
    public void DestroyState() {
        if(m_gameStageState != null)
            m_gameStageState = null;
    }

    @Override
    public void SensorEvent(SensorEvent event) {

    }

    /**
     * A volume key starts the current background track when it is not already playing; other keys
     * are ignored.
     */
    @Override
    public void KeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                if(!m_SndGameBg[m_SndBgIndex].IsPlaying())
                    m_SndGameBg[m_SndBgIndex].Play();
                break;
            }
        }
    }

    /**
     * Loads every image of the stage screen and sets fixed positions; the background, clouds and
     * music come from LoadImage_StageBG, which needs m_ImgCloud and m_SndGameBg already allocated.
     */
    private void LoadImage(){
        // Allocated here so LoadImage_StageBG can fill it.
        m_ImgCloud = new ImageManager[2];                                           // 구름 이미지

        // 스테이지 배경
        LoadImage_StageBG(false);

        m_ImgBlockBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.blockbg);
        // Three frames used by DrawMap: 0 for a shown block, 1 for a block still hidden before its
        // reveal, 2 for a cell on the reveal wave front.
        m_ImgBlockBG.SetFrame(3);
        m_ImgBlock = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.block);
        // 18 frames: the 15 block types followed by the 3 items, in the same order as the
        // m_nTypeCount slots.
        m_ImgBlock.SetFrame(18);
        m_ImgSelect = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.clickeffect);
        // Frame 0 is the steady outline and frames 1-4 the pulse DrawPlay plays over it.
        m_ImgSelect.SetFrame(5);
        m_ImgLine = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.lineeffect);
        // Frames 0-3 are corners chosen by Path.nTurnType, 4 is the horizontal piece and 5 the
        // vertical piece used by DrawPath.
        m_ImgLine.SetFrame(6);
        m_ImgEffect = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.breakeffect);
        m_ImgStageNum = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.stagenb);
        m_ImgStageNum.SetFrame(10);
        m_ImgBestScoreNum = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.bestscorenb);
        m_ImgBestScoreNum.SetFrame(10);
        m_ImgScoreNum = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.scorenb);
        m_ImgScoreNum.SetFrame(10);

        // UI
        m_ImgUI = new ImageManager[3];
        for(int i = 0; i<3; i++){
            // Resources named playui0..playui2 are looked up by name in the app package; the same
            // pattern loads the time bar, item buttons, menu buttons and clouds, so resource names
            // must follow these prefixes and numbers.
            int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("playui" + i, "drawable", "sylavel.AnimalPangPangLite");
            m_ImgUI[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
        }
        m_ImgUI[0].SetPosition(0, 0);
        m_ImgUI[1].SetPosition(213, 5);
        m_ImgUI[2].SetPosition(494, 5);

        m_ImgTimeBar = new ImageManager[4];
        for(int i = 0; i<4; i++){
            int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("timebar" + i, "drawable", "sylavel.AnimalPangPangLite");
            m_ImgTimeBar[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
        }
        // The gauge frame sits at [0] and DrawUI draws the fill [1] at an offset from it; [2] and
        // [3] share one position so the warning [3] covers [2].
        m_ImgTimeBar[0].SetPosition(145, 434);
        m_ImgTimeBar[2].SetPosition(697, 445);
        m_ImgTimeBar[3].SetPosition(697, 445);

        m_ImgItemBtn = new ImageManager[ITEM_TYPECNT];
        for(int i = 0; i<ITEM_TYPECNT; i++){
            int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("itembtn" + i, "drawable", "sylavel.AnimalPangPangLite");
            m_ImgItemBtn[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
            // Two frames: 0 normal, 1 pressed for one frame after use.
            m_ImgItemBtn[i].SetFrame(2);
        }
        m_ImgItemBtn[0].SetPosition(0, 100);
        m_ImgItemBtn[1].SetPosition(0, 191);
        m_ImgItemBtn[2].SetPosition(0, 289);

        m_ImgItemNum = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.itemnb);
        m_ImgItemNum.SetFrame(10);
        m_ImgPauseBtn = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.pausebtn);
        m_ImgPauseBtn.SetFrame(2);
        m_ImgPauseBtn.SetPosition(0, 378);

        m_ImgStart = new ImageManager[2];
        m_ImgStart[0] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.ready);
        m_ImgStart[1] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.start);
        m_ImgOver = new ImageManager[2];
        m_ImgOver[0] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.overback);
        m_ImgOver[1] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.over);
        // Centres the game-over image; shifting by 1 halves its size.
        m_ImgOver[1].SetPosition(GameManager.SCREEN_WIDTH_HALF - (m_ImgOver[1].GetWidth()>>1), GameManager.SCREEN_HEIGHT_HALF - (m_ImgOver[1].GetHeight()>>1));

        m_ImgOverPopup = new ImageManager[2];
        m_ImgOverPopup[0] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamepopup);
        m_ImgOverPopup[0].SetPosition(111, 13);
        m_ImgOverPopup[1] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.overtitle);
        m_ImgOverPopup[1].SetPosition(283, 26);
        m_ImgOverMenu = new ImageManager[3];
        for(int i = 0; i<3; i++){
            int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("overmenu" + i, "drawable", "sylavel.AnimalPangPangLite");
            m_ImgOverMenu[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
            m_ImgOverMenu[i].SetFrame(2);
            // Stacks the three menu buttons 102 pixels apart, at y 106, 208 and 310.
            m_ImgOverMenu[i].SetPosition(327, 106 + (i*102));
        }

        m_ImgCombo = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.combo);
        // The combo banner is centred on MAP_CENTER_X with its bottom on MAP_CENTER_Y, and
        // DrawPlay prints the count just below that line.
        m_ImgCombo.SetPosition(MAP_CENTER_X - (m_ImgCombo.GetWidth() >> 1), MAP_CENTER_Y - (m_ImgCombo.GetHeight()));
        m_ImgComboNum = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.combonb);
        m_ImgComboNum.SetFrame(10);

        m_ImgClear = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.stageclear);
        m_ImgSmallPopup = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.smallpopup);
        m_ImgSmallPopup.SetPosition(GameManager.SCREEN_WIDTH_HALF - (m_ImgSmallPopup.GetWidth() >> 1), GameManager.SCREEN_HEIGHT_HALF - (m_ImgSmallPopup.GetHeight() >> 1));

        // The mix text image is chosen by GameManager's language: the Korean version for KOREA,
        // the default one otherwise.
        if(GameManager.GetSingleton().GetLanguage() == GameManager.LANGUAGE.KOREA)
            m_ImgMixText = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.mixtextkor);
        else
            m_ImgMixText = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.mixtext);

        // The mix text and the ending pieces are offsets inside the centred small popup, so the
        // popup must be positioned first.
        m_ImgMixText.SetPosition(m_ImgSmallPopup.GetXPos() + 48, m_ImgSmallPopup.GetYPos() + 131);

        m_ImgEnding = new ImageManager[2];
        m_ImgEnding[0] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.ending);
        m_ImgEnding[0].SetPosition(m_ImgSmallPopup.GetXPos() + 85, m_ImgSmallPopup.GetYPos() + 138);
        m_ImgEnding[1] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.okbtn);
        m_ImgEnding[1].SetFrame(2);
        m_ImgEnding[1].SetPosition(m_ImgSmallPopup.GetXPos() + 192, m_ImgSmallPopup.GetYPos() + 293);
    }

    // 배경이 바뀌는 시점에 배경을 생성하거나 교체 함.
    // 이때 bUpdate가 true면 교체임
    private void LoadImage_StageBG(boolean bUpdate){

        // A full load picks by range: backgrounds 0-5 for stages 1-3, 4-6, 7-9, 10-12, 13-16 and
        // 17-20; clouds 0 and 1 for the first, third and fifth ranges and clouds 2 and 3
        // otherwise; music pairs for stages 1-6, 7-12 and 13 onward.
        if(!bUpdate){
            // 새로 로딩

            if(m_ImgStageBG != null){
                m_ImgStageBG.Destroy();
                m_ImgStageBG = null;
            }

            for(int i = 0; i<2; i++){
                if(m_ImgCloud[i] != null){
                    m_ImgCloud[i].Destroy();
                    m_ImgCloud[i] = null;
                }
            }

            // 배경 이미지 로딩
            if(m_nStage <= 3)
                m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg0);
            else if(m_nStage <= 6)
                m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg1);
            else if(m_nStage <= 9)
                m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg2);
            else if(m_nStage <= 12)
                m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg3);
            else if(m_nStage <= 16)
                m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg4);
            else
                m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg5);

            // Stage 8 falls in 7-9 and uses cloud0 and cloud1; stage 5 falls through to cloud2 and
            // cloud3.
            if(m_nStage <= 3 || (m_nStage > 6 && m_nStage <= 9) || (m_nStage > 12 && m_nStage <= 16)){
                for(int i = 0; i<2; i++){
                    int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("cloud" + i, "drawable", "sylavel.AnimalPangPangLite");
                    m_ImgCloud[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
                }
            }
            else {
                for(int i = 0; i<2; i++){
                    int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("cloud" + (i+2), "drawable", "sylavel.AnimalPangPangLite");
                    m_ImgCloud[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
                }
            }

            // Any previous tracks are stopped and released before new ones replace the references.
            for(int i = 0; i<2; i++){
                if(m_SndGameBg[i] != null){
                    if(m_SndGameBg[i].IsPlaying())
                        m_SndGameBg[i].Stop();
                    m_SndGameBg[i].ReleaseSound();
                    m_SndGameBg[i] = null;
                }
            }

            if(m_nStage <= 6){
                m_SndGameBg[0] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg0);
                m_SndGameBg[1] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg1);
            }
            else if(m_nStage <= 12){
                m_SndGameBg[0] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg2);
                m_SndGameBg[1] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg3);
            }
            else {
                m_SndGameBg[0] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg4);
                m_SndGameBg[1] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg5);
            }
            // Both tracks loop; DrawPlay and PressPlay switch between them as time runs low or is
            // added back.
            m_SndGameBg[0].SetLoop(true);
            m_SndGameBg[1].SetLoop(true);
        }
        else {
            // 이미지 교체 (스테이지 1, 4, 7, 10, 13, 17 일때만 갱신 됨)
            if(m_nStage == 1 || m_nStage == 4 || m_nStage == 7 || m_nStage == 10 || m_nStage == 13 || m_nStage == 17){
                // On a stage change only the first stage of a range reloads the background and
                // clouds; music is replaced only at stages 1, 7 and 13, where the track pair
                // changes, so stages 4, 10 and 17 keep the existing players.
                if(m_ImgStageBG != null){
                    m_ImgStageBG.Destroy();
                    m_ImgStageBG = null;
                }

                for(int i = 0; i<2; i++){
                    if(m_ImgCloud[i] != null){
                        m_ImgCloud[i].Destroy();
                        m_ImgCloud[i] = null;
                    }
                }

                // 배경 이미지 로딩
                if(m_nStage == 1)
                    m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg0);
                else if(m_nStage == 4)
                    m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg1);
                else if(m_nStage == 7)
                    m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg2);
                else if(m_nStage == 10)
                    m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg3);
                else if(m_nStage == 13)
                    m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg4);
                else if(m_nStage == 17)
                    m_ImgStageBG = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), R.drawable.gamebg5);

                if(m_nStage == 1 || m_nStage == 7 || m_nStage == 13){
                    for(int i = 0; i<2; i++){
                        int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("cloud" + i, "drawable", "sylavel.AnimalPangPangLite");
                        m_ImgCloud[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
                    }
                }
                else {
                    for(int i = 0; i<2; i++){
                        int tmpID = GameManager.GetSingleton().GetContext().getResources().getIdentifier("cloud" + (i+2), "drawable", "sylavel.AnimalPangPangLite");
                        m_ImgCloud[i] = new ImageManager(GameManager.GetSingleton().GetContext().getResources(), tmpID);
                    }
                }

                if(m_nStage == 1 || m_nStage == 7 || m_nStage == 13){
                    for(int i = 0; i<2; i++){
                        if(m_SndGameBg[i] != null){
                            if(m_SndGameBg[i].IsPlaying())
                                m_SndGameBg[i].Stop();
                            m_SndGameBg[i].ReleaseSound();
                            m_SndGameBg[i] = null;
                        }
                    }

                    if(m_nStage == 1){
                        m_SndGameBg[0] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg0);
                        m_SndGameBg[1] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg1);
                    }
                    else if(m_nStage == 7){
                        m_SndGameBg[0] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg2);
                        m_SndGameBg[1] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg3);
                    }
                    else {
                        m_SndGameBg[0] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg4);
                        m_SndGameBg[1] = new MediaManager(GameManager.GetSingleton().GetContext(), R.raw.gamebg5);
                    }
                    m_SndGameBg[0].SetLoop(true);
                    m_SndGameBg[1].SetLoop(true);
                }
            }
        }
        // Runs after either branch, so every call, even one that reloads nothing, returns to the
        // normal track for the coming stage.
        m_ImgStageBG.SetPosition(0, 0);

        m_SndBgIndex = 0;
    }

    /**
     * Destroys every image loaded by LoadImage and LoadImage_StageBG and nulls the references; it
     * expects all of them to be present, so it must follow a completed LoadImage.
     */
    private void DeleteImage(){
        m_ImgStageBG.Destroy();
        m_ImgStageBG = null;
        for(int i = 0; i<2; i++){
            m_ImgCloud[i].Destroy();
            m_ImgCloud[i] = null;
        }
        m_ImgCloud = null;
        m_ImgBlockBG.Destroy();
        m_ImgBlockBG = null;
        m_ImgBlock.Destroy();
        m_ImgBlock = null;
        m_ImgSelect.Destroy();
        m_ImgSelect = null;
        m_ImgLine.Destroy();
        m_ImgLine = null;
        m_ImgEffect.Destroy();
        m_ImgEffect = null;
        m_ImgStageNum.Destroy();
        m_ImgStageNum = null;
        m_ImgBestScoreNum.Destroy();
        m_ImgBestScoreNum = null;
        m_ImgScoreNum.Destroy();
        m_ImgScoreNum = null;
        for(int i = 0; i<3; i++){
            m_ImgUI[i].Destroy();
            m_ImgUI[i] = null;
        }
        m_ImgUI = null;
        for(int i = 0; i<4; i++){
            m_ImgTimeBar[i].Destroy();
            m_ImgTimeBar[i] = null;
        }
        m_ImgTimeBar = null;
        for(int i = 0; i<ITEM_TYPECNT; i++){
            m_ImgItemBtn[i].Destroy();
            m_ImgItemBtn[i] = null;
        }
        m_ImgItemBtn = null;
        m_ImgItemNum.Destroy();
        m_ImgItemNum = null;
        m_ImgPauseBtn.Destroy();
        m_ImgPauseBtn = null;
        for(int i = 0; i<2; i++){
            m_ImgStart[i].Destroy();
            m_ImgStart[i] = null;
            m_ImgOver[i].Destroy();
            m_ImgOver[i] = null;
            m_ImgOverPopup[i].Destroy();
            m_ImgOverPopup[i] = null;
        }
        m_ImgStart = null;
        m_ImgOver = null;
        m_ImgOverPopup = null;
        for(int i = 0; i<3; i++){
            m_ImgOverMenu[i].Destroy();
            m_ImgOverMenu[i] = null;
        }
        m_ImgOverMenu = null;
        m_ImgCombo.Destroy();
        m_ImgCombo = null;
        m_ImgComboNum.Destroy();
        m_ImgComboNum = null;
        m_ImgClear.Destroy();
        m_ImgClear = null;
        m_ImgSmallPopup.Destroy();
        m_ImgSmallPopup = null;
        m_ImgMixText.Destroy();
        m_ImgMixText = null;

        for(int i = 0; i<2; i++){
            m_ImgEnding[i].Destroy();
            m_ImgEnding[i] = null;
        }
        m_ImgEnding = null;
    }

    /**
     * Handles a tap during play, checked in order: item buttons, the pause button, then the board.
     * A board tap selects a first block, moves the selection, or completes a match that DrawPlay
     * removes on the next frame.
     */
    private void PressPlay(final int pX, final int pY){

        // Input is ignored while a matched pair awaits removal and while the mix popup is up, so
        // the board cannot change under either.
        if(!m_bDelete && !m_bMixPopup){

            for(int i = 0; i<ITEM_TYPECNT; i++){
                // A tap on an item button ends the handler even when that item has no uses left.
                if(m_ImgItemBtn[i].CollisionCheck(pX, pY)){
                    // 아이템

                    if(m_nItemCnt[i] > 0){
                        m_nItemCnt[i]--;
                        m_bItemClick = true;
                        m_nItemClickIndex = i;

                        // The hint pair comes from the latest Count_DeleteBlock scan; FindPath
                        // runs again to rebuild m_Path for DrawPath, and removal, score and combo
                        // then follow as for a normal match.
                        if(i == IDX_HINT){
                            // 힌트
                            m_nSelectRow = m_Hint.point[0].y;
                            m_nSelectCol = m_Hint.point[0].x;

                            m_nPressRow = m_Hint.point[1].y;
                            m_nPressCol = m_Hint.point[1].x;

                            FindPath(m_nSelectRow, m_nSelectCol, m_nPressRow, m_nPressCol);
                            m_bSelect = false;
                            m_bSelectZoom = false;

                            m_bDelete = true;
                            m_nAniCnt = 0;

                            AddScore(200);

                            ComboCheck();
                            GameManager.GetSingleton().SoundPlay(GameManager.SND_HINTITEM);
                        }
                        else if(i == IDX_MIX){
                            // 섞기
                            m_bSelect = false;
                            m_bSelectZoom = false;

                            // Mixing keeps the same set of block codes and only moves them between
                            // occupied cells.
                            MixBlock();
                            GameManager.GetSingleton().SoundPlay(GameManager.SND_MIXITEM);
                        }
                        else {
                            // 시간
                            m_bSelect = false;
                            m_bSelectZoom = false;

                            // If the low-time track is playing, the 10 added seconds lift the time
                            // above the threshold, so the normal track is restored.
                            if(m_nTime <= 10 && m_SndBgIndex == 1){
                                if(m_SndGameBg[m_SndBgIndex].IsPlaying())
                                    m_SndGameBg[m_SndBgIndex].Stop();
                                m_SndBgIndex = 0;

                                if(GameManager.GetSingleton().GetSoundOn())
                                    m_SndGameBg[m_SndBgIndex].Play();
                            }

                            m_nTime += 10;

                            // Capped at the stage total: with 30 total and 25 left, 35 becomes 30.
                            if(m_nTime > m_nTotalTime){
                                m_nTime = m_nTotalTime;
                            }

                            GameManager.GetSingleton().SoundPlay(GameManager.SND_TIMEITEM);
                        }

                    }

                    return;
                }
            }
            // Unlike the item buttons, no return follows, so the same tap continues to the board
            // check below.
            if(m_ImgPauseBtn.CollisionCheck(pX, pY)){
                m_bSelect = false;
                m_bSelectZoom = false;

                // 팝업 클릭 체크
                m_bPauseBtnClick = true;

                GameManager.GetSingleton().ClickSoundPlay(true);
            }

            // Pixel to cell: with m_nMapLeft 103 and pX 260 the column is (260 - 103) / 50 = 3.
            // Taps left of or above the grid origin are ignored, and the next check rejects cells
            // beyond the grid and empty cells.
            if((pX > m_nMapLeft && pY > m_nMapTop)){
                // 블록
                m_nPressCol = (pX - m_nMapLeft) / BLOCK_WIDTH;
                m_nPressRow = (pY - m_nMapTop) / BLOCK_HEIGHT;

                if(m_nPressCol < MAP_COL && m_nPressRow < MAP_ROW && m_nMapData[m_nPressRow][m_nPressCol] != 0){

                    // A first tap on a block selects it and shows it enlarged while the finger is
                    // down.
                    if(!m_bSelect){
                        m_bSelect = true;
                        m_bSelectZoom = true;
                        m_nSelectCol = m_nPressCol;
                        m_nSelectRow = m_nPressRow;
                        m_nSelectAni = 0;

                        GameManager.GetSingleton().SoundPlay(GameManager.SND_BLOCKSELECT);
                    }
                    else
                    {
                        // FindPath gives type 3 for a different code, for the same cell, or when
                        // no route exists; in each of those cases the tapped block becomes the new
                        // selection.
                        FindPath(m_nSelectRow, m_nSelectCol, m_nPressRow, m_nPressCol);

                        if(m_Path.nType == 3){
                            // 선택된 블록 변경
                            m_nSelectCol = m_nPressCol;
                            m_nSelectRow = m_nPressRow;
                            m_nSelectAni = 0;

                            // 선택 된 블록 확대
                            m_bSelectZoom = true;

                            GameManager.GetSingleton().SoundPlay(GameManager.SND_MISS);
                        }
                        else {
                            // A match: the selection clears, DrawPlay removes the pair on its next
                            // frame, and the player earns 200 points plus any combo bonus from
                            // ComboCheck.
                            m_bSelect = false;
                            m_bSelectZoom = false;

                            m_bDelete = true;
                            m_nAniCnt = 0;

                            AddScore(200);

                            ComboCheck();

                            // ComboCheck has just set m_bCombo, which selects the combo sound over
                            // the plain break sound.
                            if(m_bCombo){
                                GameManager.GetSingleton().SoundPlay(GameManager.SND_COMBO);
                            }
                            else {
                                GameManager.GetSingleton().SoundPlay(GameManager.SND_BLOCKEFFECT);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a press on the menu button that contains the tap; further taps are ignored until Draw
     * completes the pending press.
     */
    private void PressGameOverMenu(final int pX, final int pY){
        if(!m_bButtonClick){
            for(int i = 0; i<3; i++){
                if(m_ImgOverMenu[i].CollisionCheck(pX, pY)){
                    m_bButtonClick = true;
                    m_nClickCnt = 0;
                    m_nSelectClick = i+1;
                }
            }
        }
    }

    /**
     * One frame of play: board and UI, then either the removal of a matched pair or the selection
     * pulse, the combo banner, and finally either the mix popup or the per-second countdown.
     */
    private void DrawPlay(final Canvas _canvas){
        // 블록
        DrawMap(_canvas);

        // UI
        DrawUI(_canvas);

        // The line and effects appear on the frame after the match, and because the match set
        // m_nAniCnt to 0 the pair is also removed on that same frame.
        if(m_bDelete){
            DrawPath(_canvas);

            // 두 블록의 삭제 이펙트 이미지 출력
            m_ImgEffect.Draw(_canvas, m_nMapLeft + (m_nSelectCol * BLOCK_WIDTH) + (BLOCK_WIDTH >> 1), m_nMapTop + (m_nSelectRow * BLOCK_HEIGHT) + (BLOCK_HEIGHT >> 1), ImageManager.HCENTER | ImageManager.VCENTER);
            m_ImgEffect.Draw(_canvas, m_nMapLeft + (m_nPressCol * BLOCK_WIDTH) + (BLOCK_WIDTH >> 1), m_nMapTop + (m_nPressRow * BLOCK_HEIGHT) + (BLOCK_HEIGHT >> 1), ImageManager.HCENTER | ImageManager.VCENTER);

            if(m_nAniCnt == 0){
                m_bDelete = false;
                // 삭제된 블록의 종류에 맞는 카운트를 낮추고 맵데이터 정보에서 블록 제거
                if(m_nMapData[m_nSelectRow][m_nSelectCol] > BLOCK_TYPECNT){
                    // Both cells hold the same code, as FindPath required, so the selected cell's
                    // code alone picks the slot: item code 50 maps to slot 50 - 50 + 15 = 15 and
                    // item index 0, which gains a use up to 8; block code c maps to slot c - 1.
                    m_nTypeCount[m_nMapData[m_nSelectRow][m_nSelectCol] - ITEM_HINT + BLOCK_TYPECNT] -= 2;

                    // 아이템 블록 삭제시 해당 아이템 갯수 증가
                    if(m_nItemCnt[m_nMapData[m_nSelectRow][m_nSelectCol]-ITEM_HINT] < 8)
                        m_nItemCnt[m_nMapData[m_nSelectRow][m_nSelectCol]-ITEM_HINT]++;
                }
                else {
                    m_nTypeCount[m_nMapData[m_nSelectRow][m_nSelectCol]-1] -= 2;
                }
                m_nMapData[m_nSelectRow][m_nSelectCol] = 0;

                m_nMapData[m_nPressRow][m_nPressCol] = 0;

                m_nBlockCount -= 2;
                // Clearing the board stops the music and moves to the clear tally, or to the
                // ending after the last stage; returning here skips the countdown, so the leftover
                // time stays intact for the bonus.
                if(m_nBlockCount == 0){

                    // 배경음 멈춤
                    if(GameManager.GetSingleton().GetSoundOn())
                        m_SndGameBg[m_SndBgIndex].Stop();

                    m_bCombo = false;
                    m_nComboCnt = 0;
                    m_bItemClick = false;
                    if(m_nStage == STAGE_MAX){
                        // 최고 스테이지 달성
                        m_gameState = GAMEENDING;
                        m_bEndingSum = true;
                    }
                    else {
                        // 스테이지 클리어
                        m_gameState = GAMECLEAR;
                    }

                    m_nAniCnt = 0;

                    m_bButtonClick = false;
                    m_nClickCnt = 0;

                    GameManager.GetSingleton().SoundPlay(GameManager.SND_CLEAR);
                    return;
                }
                Count_DeleteBlock(false);	// 남은 블록들을 체크하고 가능하면 힌트를 갖고오고 없을시 섞기 팝업
            }
        }
        else if(m_bSelect && !m_bSelectZoom){
            // 선택된 블록의 주위에 선택 이펙트 이미지 출력
            m_ImgSelect.DrawFrame(_canvas, 0, m_nMapLeft + (m_nSelectCol * BLOCK_WIDTH), m_nMapTop + (m_nSelectRow * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);

            // Frame 0 is drawn every time; pulse frames 1-4 play during counts 0-3 and again 8-11
            // ((8 % 4) + 1 = 1 up to 4), and the count wraps at 50.
            if(m_nSelectAni < 4)
                m_ImgSelect.DrawFrame(_canvas, m_nSelectAni + 1, m_nMapLeft + (m_nSelectCol * BLOCK_WIDTH), m_nMapTop + (m_nSelectRow * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
            else if(m_nSelectAni >= 8 && m_nSelectAni < 12)
                m_ImgSelect.DrawFrame(_canvas, (m_nSelectAni % 4) + 1, m_nMapLeft + (m_nSelectCol * BLOCK_WIDTH), m_nMapTop + (m_nSelectRow * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);

            m_nSelectAni++;
            if(m_nSelectAni == (10 * 5))
                m_nSelectAni = 0;
        }

        // 콤보
        if(m_bCombo){
            m_ImgCombo.Draw(_canvas);
            m_ImgComboNum.DrawNumber(_canvas, m_nComboCnt, MAP_CENTER_X, MAP_CENTER_Y + 1, 1, 0, ImageManager.HCENTER | ImageManager.TOP);

            // The banner stays for 10 frames after a combo match.
            m_nComboAni++;
            if(m_nComboAni == 10){
                m_nComboAni = 0;
                m_bCombo = false;
            }
        }

        // Counted every frame; in play only its reset to 0 at a match matters, because the removal
        // step above tests for 0.
        m_nAniCnt++;
        if(m_bMixPopup){

            // 사용할 블록이 존재하지 않을 경우
            m_ImgSmallPopup.Draw(_canvas);
            m_ImgMixText.Draw(_canvas);

            // After one second of popup: a held mix item is used up, resumes the clock and
            // reshuffles; with no mix items the game ends at once.
            if(m_TMixTime.IsUpdate()){

                m_bMixPopup = false;
                if(m_nItemCnt[IDX_MIX] > 0){
                    // 섞기 아이템 존재시
                    m_nItemCnt[IDX_MIX]--;
                    m_TPlayTime.Resume();
                    MixBlock();
                    GameManager.GetSingleton().SoundPlay(GameManager.SND_MIXITEM);
                }
                else {
                    // 섞기 아이템이 없을 경우 -> 즉시 패배
                    InitGameOver();
                }
            }
        }
        else {
            // Each tick costs one second and restarts the timer; reaching exactly 10 while the
            // normal track plays swaps in the low-time track, and reaching 0 ends the game.
            if(m_TPlayTime.IsUpdate()){

                m_nTime--;
                m_TPlayTime.Reset(1000, true);

                if(m_nTime == 10 && m_SndBgIndex == 0){
                    if(m_SndGameBg[m_SndBgIndex].IsPlaying())
                        m_SndGameBg[m_SndBgIndex].Stop();
                    m_SndBgIndex = 1;

                    if(GameManager.GetSingleton().GetSoundOn())
                        m_SndGameBg[m_SndBgIndex].Play();
                }

                if(m_nTime <= 0){
                    InitGameOver();
                }
            }
        }
    }

    /**
     * Draws each non-empty cell as background plus block sprite, then the enlarged selected block
     * on top. During GAMESTART it keeps blocks hidden in the banner phase and reveals them as a
     * diagonal wave in the reveal phase.
     */
    private void DrawMap(final Canvas _canvas){

        for(int i = 0; i<MAP_ROW; i++){
            for(int j = 0; j<MAP_COL; j++){
                if(m_nMapData[i][j] != 0){
                    if(m_gameState == GAMESTART){
                        // 시작 애니메이션 진행 중
                        if(m_bStartAni){
                            // Cells whose row + column equals the counter are on the wave front,
                            // larger sums are still hidden and smaller sums are shown; at counter
                            // 5 the cell at row 2, column 3 is on the front.
                            if(i+j == m_nAniCnt){
                                // 애니메이션 중
                                m_ImgBlockBG.DrawFrame(_canvas, 2, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                            }
                            else if(i+j > m_nAniCnt){
                                // 애니메이션 예정 블록
                                m_ImgBlockBG.DrawFrame(_canvas, 1, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                            }
                            else {
                                m_ImgBlockBG.DrawFrame(_canvas, 0, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                                // Block code c uses frame c - 1 and item codes use frames 15 to
                                // 17, matching the sheet loaded in LoadImage.
                                if(m_nMapData[i][j] <= BLOCK_TYPECNT)
                                    m_ImgBlock.DrawFrame(_canvas, m_nMapData[i][j]-1, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                                else
                                    m_ImgBlock.DrawFrame(_canvas, (m_nMapData[i][j]-ITEM_HINT)+BLOCK_TYPECNT, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                            }
                        }
                        else {
                            m_ImgBlockBG.DrawFrame(_canvas, 1, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                        }
                    }
                    else {
                        // The selected cell is skipped while enlarged because it is drawn scaled
                        // after the loop.
                        if(!m_bSelect || !m_bSelectZoom || m_nSelectRow != i || m_nSelectCol != j){
                            m_ImgBlockBG.DrawFrame(_canvas, 0, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                            // 맵 정보에 따른 블록 출력
                            if(m_nMapData[i][j] <= BLOCK_TYPECNT)
                                m_ImgBlock.DrawFrame(_canvas, m_nMapData[i][j]-1, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                            else
                                m_ImgBlock.DrawFrame(_canvas, (m_nMapData[i][j]-ITEM_HINT)+BLOCK_TYPECNT, j * BLOCK_WIDTH + m_nMapLeft, i * BLOCK_HEIGHT + m_nMapTop, ImageManager.LEFT | ImageManager.TOP);
                        }
                    }
                }
            }
        }

        // The enlarged copy is shifted 18 pixels left and lifted by 1.5 background heights above
        // its cell; scaling is reset afterwards because the same images draw every other cell.
        if(m_gameState == GAMEPLAY && m_bSelect && m_bSelectZoom){
            int nX = (int) (m_nMapLeft + (m_nSelectCol * BLOCK_WIDTH) - 18.0);
            int nY = (int) (m_nMapTop + (m_nSelectRow * BLOCK_HEIGHT) - (m_ImgBlockBG.GetHeight() * 1.5));

            m_ImgBlockBG.SetScaile(1.5f, 1.5f);
            m_ImgBlockBG.DrawFrame(_canvas, 0, nX, nY, ImageManager.LEFT | ImageManager.TOP);

            // 선택된 블록 확대
            m_ImgBlock.SetScaile(1.5f, 1.5f);
            if(m_nMapData[m_nSelectRow][m_nSelectCol] <= BLOCK_TYPECNT)
                m_ImgBlock.DrawFrame(_canvas, m_nMapData[m_nSelectRow][m_nSelectCol]-1, nX, nY, ImageManager.LEFT | ImageManager.TOP);
            else
                m_ImgBlock.DrawFrame(_canvas, (m_nMapData[m_nSelectRow][m_nSelectCol]-ITEM_HINT)+BLOCK_TYPECNT, nX, nY, ImageManager.LEFT | ImageManager.TOP);
            m_ImgBlockBG.SetScaile(1.0f, 1.0f);
            m_ImgBlock.SetScaile(1.0f, 1.0f);
        }
    }

    /**
     * Draws the stage number, high score, score, item buttons with their counts, the time gauge
     * and the pause button; it also consumes one-frame flags set by input, namely the item press
     * and the pause tap.
     */
    private void DrawUI(final Canvas _canvas){
        // UI 출력
        m_ImgUI[0].Draw(_canvas);
        m_ImgStageNum.DrawNumber(_canvas, m_nStage, 19, 46, 1, 2, ImageManager.LEFT | ImageManager.TOP);
        m_ImgUI[1].Draw(_canvas);
        m_ImgBestScoreNum.DrawNumber(_canvas, m_nHighScore, 477, 8, 1, 0, ImageManager.RIGHT | ImageManager.TOP);
        m_ImgUI[2].Draw(_canvas);
        m_ImgScoreNum.DrawNumber(_canvas, m_nScore, 706, 8, 1, 0, ImageManager.RIGHT | ImageManager.TOP);

        // 아이템 출력
        for(int i = 0; i<ITEM_TYPECNT; i++){
            // The pressed frame shows once, and the flag is cleared here.
            if(m_bItemClick && m_nItemClickIndex == i){
                m_ImgItemBtn[i].DrawFrame(_canvas, 1);
                m_bItemClick = false;
            }
            else {
                m_ImgItemBtn[i].DrawFrame(_canvas, 0);
            }
        }

        m_ImgItemNum.DrawNumber(_canvas, m_nItemCnt[IDX_HINT], m_ImgItemBtn[0].GetXPos() + 70, m_ImgItemBtn[0].GetYPos() + 49, 0, 0, ImageManager.LEFT | ImageManager.TOP);     // 갯수 출력
        m_ImgItemNum.DrawNumber(_canvas, m_nItemCnt[IDX_TIME], m_ImgItemBtn[1].GetXPos() + 70, m_ImgItemBtn[1].GetYPos() + 48, 0, 0, ImageManager.LEFT | ImageManager.TOP);     // 갯수 출력
        m_ImgItemNum.DrawNumber(_canvas, m_nItemCnt[IDX_MIX], m_ImgItemBtn[2].GetXPos() + 70, m_ImgItemBtn[2].GetYPos() + 47, 0, 0, ImageManager.LEFT | ImageManager.TOP);      // 갯수 출력

        m_ImgTimeBar[0].Draw(_canvas);

        // Gauge length scales with time left: 45 of 90 seconds on a 400-pixel gauge gives 200
        // pixels. m_nTotalTime comes from the stage time table, whose entries are all above zero.
        int timeWidth = (m_nTime * m_nTimeGaugeWidth) / m_nTotalTime;
        Rect rect = new Rect(0, 0, timeWidth, m_ImgTimeBar[1].GetHeight());

        // At 10 seconds or less during play the fill shows on odd counts and the warning overlay
        // below on even counts, so the two alternate each frame; outside play the fill is drawn
        // every frame, so the tally visibly drains it.
        if(m_gameState == GAMEPLAY && m_nTime <= 10){
            // 잔여 10초 이하에서는 시간 게이지를 깜빡이게 출력
            if(m_nTimeUICnt % 2 == 1)
                m_ImgTimeBar[1].DrawClip(_canvas, m_ImgTimeBar[0].GetXPos() + 23, m_ImgTimeBar[0].GetYPos() + 16, rect, ImageManager.LEFT | ImageManager.TOP);
        }
        else {
            m_ImgTimeBar[1].DrawClip(_canvas, m_ImgTimeBar[0].GetXPos() + 23, m_ImgTimeBar[0].GetYPos() + 16, rect, ImageManager.LEFT | ImageManager.TOP);
        }

        m_ImgTimeBar[2].Draw(_canvas);

        if(m_gameState == GAMEPLAY){
            if(m_nTime <= 10 && m_nTimeUICnt % 2 == 0){
                m_ImgTimeBar[3].Draw(_canvas);
            }
            m_nTimeUICnt++;
        }

        // The pause tap draws the pressed button for this frame, then sets the popup type and
        // pushes GamePopState over this state.
        if(m_bPauseBtnClick){
            m_ImgPauseBtn.DrawFrame(_canvas, 1, m_ImgPauseBtn.GetXPos(), m_ImgPauseBtn.GetYPos(), ImageManager.LEFT | ImageManager.TOP);

            m_bPauseBtnClick = false;
            GameManager.GetSingleton().SetPopupType(GameManager.POPUP_PAUSE);
            PushState(GamePopState.GetSingleton());
        }
        else {
            m_ImgPauseBtn.DrawFrame(_canvas, 0, m_ImgPauseBtn.GetXPos(), m_ImgPauseBtn.GetYPos(), ImageManager.LEFT | ImageManager.TOP);
        }
    }

    /**
     * Draws the line sprites for m_Path in the cells strictly between the endpoints and turns,
     * leaving the endpoint cells free, and a corner sprite on each turn cell.
     */
    private void DrawPath(final Canvas _canvas){
        switch (m_Path.nType){
            case 0 :
            {
                // For straight paths FindPath stores the smaller row or column in point[0], so the
                // loop fills the diff - 1 cells in between: ends at columns 2 and 6 draw columns
                // 3, 4 and 5.
                if(m_Path.point[0].x == m_Path.point[1].x){
                    int diff = m_Path.point[1].y - m_Path.point[0].y;
                    for(int i = 0; i<diff-1; i++){
                        m_ImgLine.DrawFrame(_canvas, 5, m_nMapLeft + (m_Path.point[0].x * BLOCK_WIDTH), m_nMapTop + ((m_Path.point[0].y + 1 + i) * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                    }
                }
                else {
                    int diff = m_Path.point[1].x - m_Path.point[0].x;
                    for(int i = 0; i<diff-1; i++){
                        m_ImgLine.DrawFrame(_canvas, 4, m_nMapLeft + ((m_Path.point[0].x + 1 + i) * BLOCK_WIDTH), m_nMapTop + (m_Path.point[0].y * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                    }
                }
                break;
            }
            case 1 :
            {
                int sRow, sCol, eRow, eCol, diff, i;

                // The vertical leg runs from whichever endpoint shares the turn's column, the
                // horizontal leg from the one sharing its row. With point[0] at x 1, y 1, point[1]
                // at x 4, y 3 and the turn at x 4, y 1, row 2 of column 4 and columns 2-3 of row 1
                // are drawn, plus the corner.
                if(m_Path.turn[0].x == m_Path.point[0].x)
                    sRow = m_Path.point[0].y;
                else
                    sRow = m_Path.point[1].y;

                eRow = Math.max(sRow, m_Path.turn[0].y);
                sRow = Math.min(sRow, m_Path.turn[0].y);

                diff = eRow - sRow;

                for(i = 0; i<diff-1; i++){
                    m_ImgLine.DrawFrame(_canvas, 5, m_nMapLeft + (m_Path.turn[0].x * BLOCK_WIDTH), m_nMapTop + ((sRow + 1 + i) * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                }

                if(m_Path.turn[0].y == m_Path.point[0].y){
                    sCol = m_Path.point[0].x;
                }
                else {
                    sCol = m_Path.point[1].x;
                }

                eCol = Math.max(sCol, m_Path.turn[0].x);
                sCol = Math.min(sCol, m_Path.turn[0].x);

                diff = eCol - sCol;

                for(i = 0; i<diff-1; i++){
                    m_ImgLine.DrawFrame(_canvas, 4, m_nMapLeft + ((sCol + 1 + i) * BLOCK_WIDTH), m_nMapTop + (m_Path.turn[0].y * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                }

                m_ImgLine.DrawFrame(_canvas, m_Path.nTurnType[0], m_nMapLeft + (m_Path.turn[0].x * BLOCK_WIDTH), m_nMapTop + (m_Path.turn[0].y * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                break;
            }
            case 2 :
            {
                int sRow, sCol, eRow, eCol, diff, i;
                // When the two turns share a column the middle segment is vertical and each
                // endpoint joins its turn horizontally; otherwise the turns share a row, the
                // middle is horizontal and the legs are vertical.
                if(m_Path.turn[0].x == m_Path.turn[1].x){
                    sRow = Math.min(m_Path.turn[0].y, m_Path.turn[1].y);
                    eRow = Math.max(m_Path.turn[0].y, m_Path.turn[1].y);

                    diff = eRow - sRow;

                    for(i = 0; i<diff-1; i++){
                        m_ImgLine.DrawFrame(_canvas, 5, m_nMapLeft + (m_Path.turn[0].x * BLOCK_WIDTH), m_nMapTop + ((sRow + 1 + i) * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                    }

                    if(m_Path.turn[0].y == m_Path.point[0].y){
                        sCol = m_Path.point[0].x;
                    }
                    else {
                        sCol = m_Path.point[1].x;
                    }

                    eCol = Math.max(sCol, m_Path.turn[0].x);
                    sCol = Math.min(sCol, m_Path.turn[0].x);

                    diff = eCol - sCol;


                    for(i = 0; i<diff-1; i++){
                        m_ImgLine.DrawFrame(_canvas, 4, m_nMapLeft + ((sCol + 1 + i) * BLOCK_WIDTH), m_nMapTop + (m_Path.turn[0].y * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                    }

                    if(m_Path.turn[1].y == m_Path.point[0].y){
                        sCol = m_Path.point[0].x;
                    }
                    else {
                        sCol = m_Path.point[1].x;
                    }

                    eCol = Math.max(sCol, m_Path.turn[1].x);
                    sCol = Math.min(sCol, m_Path.turn[1].x);

                    diff = eCol - sCol;

                    for(i = 0; i<diff-1; i++){
                        m_ImgLine.DrawFrame(_canvas, 4, m_nMapLeft + ((sCol + 1 + i) * BLOCK_WIDTH), m_nMapTop + (m_Path.turn[1].y * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                    }
                }
                else {
                    sCol = Math.min(m_Path.turn[0].x, m_Path.turn[1].x);
                    eCol = Math.max(m_Path.turn[0].x, m_Path.turn[1].x);

                    diff = eCol - sCol;

                    for(i = 0; i<diff-1; i++){
                        m_ImgLine.DrawFrame(_canvas, 4, m_nMapLeft + ((sCol + 1 + i) * BLOCK_WIDTH), m_nMapTop + (m_Path.turn[0].y * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                    }

                    if(m_Path.turn[0].x == m_Path.point[0].x)
                        sRow = m_Path.point[0].y;
                    else {
                        sRow = m_Path.point[1].y;
                    }

                    eRow = Math.max(sRow, m_Path.turn[0].y);
                    sRow = Math.min(sRow, m_Path.turn[0].y);

                    diff = eRow - sRow;

                    for(i = 0; i<diff-1; i++){
                        m_ImgLine.DrawFrame(_canvas, 5, m_nMapLeft + (m_Path.turn[0].x * BLOCK_WIDTH), m_nMapTop + ((sRow + 1 + i) * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                    }

                    if(m_Path.turn[1].x == m_Path.point[0].x)
                        sRow = m_Path.point[0].y;
                    else {
                        sRow = m_Path.point[1].y;
                    }

                    eRow = Math.max(sRow, m_Path.turn[1].y);
                    sRow = Math.min(sRow, m_Path.turn[1].y);

                    diff = eRow - sRow;

                    for(i = 0; i<diff-1; i++){
                        m_ImgLine.DrawFrame(_canvas, 5, m_nMapLeft + (m_Path.turn[1].x * BLOCK_WIDTH), m_nMapTop + ((sRow + 1 + i) * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                    }
                }
                // Both corners are drawn last, on the turn cells the segment loops leave out.
                m_ImgLine.DrawFrame(_canvas, m_Path.nTurnType[0], m_nMapLeft + (m_Path.turn[0].x * BLOCK_WIDTH), m_nMapTop + (m_Path.turn[0].y * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                m_ImgLine.DrawFrame(_canvas, m_Path.nTurnType[1], m_nMapLeft + (m_Path.turn[1].x * BLOCK_WIDTH), m_nMapTop + (m_Path.turn[1].y * BLOCK_HEIGHT), ImageManager.LEFT | ImageManager.TOP);
                break;
            }
        }
    }

    /**
     * Stage numbers start at 1, so stage n reads PLAYTIME[n - 1]: 90 seconds for stage 1 down to
     * 30 for stage 20. The clock restarts full.
     */
    private void SetPlayTime(final int nStage){

        m_nTotalTime = PLAYTIME[nStage-1];
        m_nTime = m_nTotalTime;
    }

    /**
     * Deals a new board into the inner 5-by-12 area: shuffles the 60 cell positions, builds 30
     * pair codes that include each type for the stage at least once plus one item pair, lays each
     * pair into two consecutive shuffled positions, then calls Count_DeleteBlock(true) so a board
     * with no legal move is reshuffled.
     */
    private void SetMapData(){
        // One border cell on each side stays empty, leaving 12 columns and 5 rows to fill.
        int mapCol = MAP_COL - 2;
        int mapRow = MAP_ROW - 2;

        // Flat list of (row, col) pairs, two ints per cell.
        int[] tempMap = new int[mapCol * mapRow * 2];               // 블록을 섞기 위한 맵 정보
        int[] tempData = new int[(mapCol * mapRow) / 2];            // 맵에 배치할 블록 쌍의 종류
        int typeCnt, idx, row, col, cnt, map;

        // 블록 종류 카운트 0으로 초기화
        for(int i  = 0; i<TOTAL_TYPECNT; i++)
            m_nTypeCount[i] = 0;

        // 배열 초기화
        for(int i = 0; i<MAP_ROW; i++){
            for(int j = 0; j<MAP_COL; j++){
                m_nMapData[i][j] = 0;
            }
        }

        cnt = 0;
        // 맵 정보 초기화
        for(int i = 0; i<mapRow; i++){
            for(int j = 0; j<mapCol; j++){
                tempMap[cnt*2] = i;
                tempMap[(cnt*2)+1] = j;
                cnt++;
            }
        }

        // 맵 정보 섞기
        for(int i = 0; i<mapRow * mapCol; i++){
            // Each position swaps with a random other position, never itself, shuffling the whole
            // list.
            do {
                idx = Rand(0, (mapRow * mapCol)-1);
            } while(idx == i);

            row = tempMap[i*2];
            col = tempMap[(i*2)+1];

            tempMap[i*2] = tempMap[idx*2];
            tempMap[(i*2)+1] = tempMap[(idx*2)+1];

            tempMap[idx*2] = row;
            tempMap[(idx*2)+1] = col;
        }

        // 스테이지별 블록 타입 + 아이템 타입
        if(m_nStage <= 10)
            typeCnt = STAGE_BLOCKTYPE[m_nStage-1];
        else
            typeCnt = BLOCK_TYPECNT;

        // The type count comes from STAGE_BLOCKTYPE for stages 1-10 and is BLOCK_TYPECNT after
        // that; this clamp keeps it below the 30 pair slots so at least one slot remains for the
        // item pair and the Rand range below is not empty.
        if(typeCnt > ((mapRow*mapCol)/2 - 1))
            typeCnt = ((mapRow*mapCol)/2 - 1);

        // 블록 타입을 한 쌍씩 배치하고, 랜덤 위치에 아이템 한 쌍, 나머지는 랜덤 블록 타입
        idx = Rand(typeCnt, (mapRow * mapCol) / 2 - 1);
        // Slots 0..typeCnt-1 hold codes 1..typeCnt once each, slot idx holds the item, and the
        // rest get random codes. On stage 1 typeCnt is 10, so codes 1-10 fill slots 0-9 and the
        // item lands in one of slots 10-29.
        for(int i = 0; i<(mapRow*mapCol)/2; i++){
            if(i < typeCnt)
                tempData[i] = i+1;
            else if(i == idx){
                // Items rotate by stage: stage 1 gets the hint, 2 the time item, 3 the mix item,
                // and stage 5 gets (4 % 3) + 50 = 51, the time item.
                tempData[i] = ((m_nStage-1) % ITEM_TYPECNT) + ITEM_HINT;
            }
            else
                tempData[i] = Rand(1, typeCnt);
        }

        map = 0;
        for(int i = 0; i<mapRow * mapCol; i++){
            // Each even position starts a new pair, so positions 2k and 2k+1 share tempData[k];
            // the +1 on row and column places the cell inside the border.
            if(i % 2 == 0){
                map = tempData[i/2];
            }

            m_nMapData[tempMap[i*2]+1][tempMap[(i*2)+1]+1] = map;
            if(map > BLOCK_TYPECNT){
                // 아이템
                m_nTypeCount[(map-ITEM_HINT)+BLOCK_TYPECNT]++;
            }
            else {
                // 블록
                m_nTypeCount[map-1]++;
            }

            m_nBlockCount++;
        }

        // bAutoMix is true, so a board with no connectable pair is reshuffled before play instead
        // of showing the popup.
        Count_DeleteBlock(true);
    }

    /**
     * Called once per match. When the combo timer reports it has elapsed the combo resets;
     * otherwise, if it reports having been started by an earlier match, the count rises and 100
     * bonus points are added. Restarting the one-second timer at the end opens the window for the
     * next match.
     */
    private void ComboCheck(){
        if(m_TCombo.IsUpdate()){
            m_bCombo = false;
            m_nComboCnt = 0;
            m_nComboAni = 0;
        }
        else if(m_TCombo.GetStart()){
            m_bCombo = true;
            m_nComboCnt++;

            AddScore(100);
        }

        m_TCombo.Reset(1000, true);
    }

    /**
     * Adds points and clamps the score to 0..SCORE_MAX. The new-record sound plays once per Enter,
     * the first time the score passes a stored high score above 0 and below SCORE_MAX; with a
     * record of 5,000, moving from 4,900 to 5,100 plays it and later gains stay silent.
     */
    private void AddScore(final long nAdd){
        m_nScore += nAdd;

        if(!m_bHighScore){
            // 최고기록 갱신
            if(m_nHighScore > 0 && m_nHighScore < SCORE_MAX){
                if(m_nScore > m_nHighScore){
                    m_bHighScore = true;
                    GameManager.GetSingleton().SoundPlay(GameManager.SND_BESTSCORE);
                }
            }
        }

        if(m_nScore < 0)
            m_nScore = 0;

        if(m_nScore > SCORE_MAX){
            m_nScore = SCORE_MAX;
        }
    }

    /**
     * Decides whether the blocks at (srow, scol) and (trow, tcol) can be linked through empty
     * cells with at most two bends and records the route in m_Path, trying straight lines first,
     * then one bend, then two bends, and stopping at the first shape that works. Points and turns
     * use x for column and y for row.
     */
    private void FindPath(final int srow, final int scol, final int trow, final int tcol){

        int minRow, maxRow, minCol, maxCol, diff, i;
        // Different codes, the same cell, or an empty cell give type 3 at once.
        if(m_nMapData[srow][scol] != m_nMapData[trow][tcol]){
            // 선택된 블록과 찾고자하는 블록의 종류가 같지 않은 경우
            m_Path.nType = 3;
        }
        else if(scol == tcol && srow == trow){
            // 선택된 블록과 찾고자 하는 블록이 동일한 경우
            m_Path.nType = 3;
        }
        else if(m_nMapData[srow][scol] == 0 || m_nMapData[trow][tcol] == 0){
            // 둘중 하나라도 맵 데이터 정보가 0인 경우
            m_Path.nType = 3;
        }
        else {
            minRow = Math.min(srow, trow);
            maxRow = Math.max(srow, trow);
            minCol = Math.min(scol, tcol);
            maxCol = Math.max(scol, tcol);

            // 직선 형태
            m_Path.nType = 0;
            // Adjacent cells in a row connect directly; otherwise each cell between must be empty.
            // If blocked, the search continues with the column test and then the bent shapes.
            if(srow == trow){
                // 가로로 같은 줄상
                diff = maxCol - minCol;

                m_Path.point[0].x = minCol;
                m_Path.point[0].y = srow;
                m_Path.point[1].x = minCol + diff;
                m_Path.point[1].y = trow;

                m_Path.nData[0] = m_nMapData[m_Path.point[0].y][m_Path.point[0].x];
                m_Path.nData[1] = m_nMapData[m_Path.point[1].y][m_Path.point[1].x];

                // 인접한 블록이면 통과
                if(diff == 1)
                    return;

                // The loop ends with i equal to diff only when no cell between the two is
                // occupied.
                for(i = 1; i<diff; i++){
                    if(m_nMapData[srow][minCol + i] != 0)
                        break;
                }

                // 사이에 다른 블록이 없으면 선이 그어짐
                if(i == diff){
                    return;
                }
            }

            if(scol == tcol){
                // 세로로 같은 줄상
                diff = maxRow - minRow;

                m_Path.point[0].x = scol;
                m_Path.point[0].y = minRow;
                m_Path.point[1].x = tcol;
                m_Path.point[1].y = minRow + diff;

                m_Path.nData[0] = m_nMapData[m_Path.point[0].y][m_Path.point[0].x];
                m_Path.nData[1] = m_nMapData[m_Path.point[1].y][m_Path.point[1].x];

                // 인접한 블록이면 통과
                if(diff == 1)
                    return;

                for(i = 1; i<diff; i++){
                    if(m_nMapData[minRow + i][scol] != 0)
                        break;
                }

                // 사이에 다른 블록이 없으면 선이 그어짐
                if(i == diff){
                    return;
                }
            }

            // 한 번 꺾이는 형태
            m_Path.nType = 1;

            // A single bend needs the blocks in different rows and columns; the corner is either
            // (srow, tcol) or (trow, scol), and each leg is checked from beside one block up to
            // and including the corner.
            if(maxCol - minCol > 0 && maxRow - minRow > 0){
                m_Path.point[0].x = scol;
                m_Path.point[0].y = srow;

                m_Path.point[1].x = tcol;
                m_Path.point[1].y = trow;

                m_Path.nData[0] = m_nMapData[m_Path.point[0].y][m_Path.point[0].x];
                m_Path.nData[1] = m_nMapData[m_Path.point[1].y][m_Path.point[1].x];

                // For a source at row 1, column 2 and a target at row 3, column 5, the first try
                // needs row 1 columns 3-5 and column 5 rows 1-2 empty, with the corner at row 1,
                // column 5.
                if(scol < tcol && srow < trow){
                    // 1사분면 체크
                    if(Check_ClearRow(scol + 1, tcol, srow) && Check_ClearCol(srow, trow - 1, tcol)){
                        m_Path.turn[0].x = tcol;
                        m_Path.turn[0].y = srow;
                        m_Path.nTurnType[0] = 1;
                        return;
                    }
                    if(Check_ClearCol(srow + 1, trow, scol) && Check_ClearRow(scol, tcol - 1, trow)){
                        m_Path.turn[0].x = scol;
                        m_Path.turn[0].y = trow;
                        m_Path.nTurnType[0] = 2;
                        return;
                    }
                }
                else if(scol < tcol && srow > trow){
                    // 2사분면 체크
                    if(Check_ClearRow(scol + 1, tcol, srow) && Check_ClearCol(srow, trow + 1, tcol)){
                        m_Path.turn[0].x = tcol;
                        m_Path.turn[0].y = srow;
                        m_Path.nTurnType[0] = 3;
                        return;
                    }
                    if(Check_ClearCol(srow - 1, trow, scol) && Check_ClearRow(scol, tcol - 1, trow)){
                        m_Path.turn[0].x = scol;
                        m_Path.turn[0].y = trow;
                        m_Path.nTurnType[0] = 0;
                        return;
                    }
                }
                else if(scol > tcol && srow > trow){
                    // 3사분면 체크
                    if(Check_ClearRow(tcol, scol - 1, srow) && Check_ClearCol(srow, trow + 1, tcol)){
                        m_Path.turn[0].x = tcol;
                        m_Path.turn[0].y = srow;
                        m_Path.nTurnType[0] = 2;
                        return;
                    }
                    if(Check_ClearCol(srow - 1, trow, scol) && Check_ClearRow(tcol + 1, scol, trow)){
                        m_Path.turn[0].x = scol;
                        m_Path.turn[0].y = trow;
                        m_Path.nTurnType[0] = 1;
                        return;
                    }
                }
                else {
                    // 4사분면 체크
                    if(Check_ClearRow(tcol + 1, scol, trow) && Check_ClearCol(trow, srow + 1, scol)){
                        m_Path.turn[0].x = scol;
                        m_Path.turn[0].y = trow;
                        m_Path.nTurnType[0] = 3;
                        return;
                    }
                    if(Check_ClearCol(trow - 1, srow, tcol) && Check_ClearRow(tcol, scol - 1, srow)){
                        m_Path.turn[0].x = tcol;
                        m_Path.turn[0].y = srow;
                        m_Path.nTurnType[0] = 0;
                        return;
                    }
                }
            }

            // ㄷ 자 형태
            m_Path.nType = 2;

            m_Path.point[0].x = scol;
            m_Path.point[0].y = srow;

            m_Path.point[1].x = tcol;
            m_Path.point[1].y = trow;

            m_Path.nData[0] = m_nMapData[m_Path.point[0].y][m_Path.point[0].x];
            m_Path.nData[1] = m_nMapData[m_Path.point[1].y][m_Path.point[1].x];

            // From here diff counts accepted detour candidates instead of a distance.
            diff = 0;

            // 가로선으로 연결되는 행 탐색
            for(i = 0; i<MAP_ROW; i++){
                // Row i works when it is empty across minCol..maxCol and each block's column is
                // empty from row i up to the cell beside the block on the side facing i. Nothing
                // is ever placed in border rows 0 and MAP_ROW - 1, so only the column checks can
                // rule them out.
                if(!Check_ClearRow(minCol, maxCol, i)
                        || !Check_ClearCol(i, srow > i ? srow - 1 : srow + 1, scol)
                        || !Check_ClearCol(i, trow > i ? trow - 1 : trow + 1, tcol))
                    continue;

                if(diff > 0){
                    // 이미 찾은 경로보다 짧지 않으면 스킵
                    int tCompare = (srow - i < trow - i ? srow : trow);
                    int sCompare = (srow - m_Path.turn[0].y < trow - m_Path.turn[0].y ? srow : trow);
                    if(Math.max(i, tCompare) - Math.min(i, tCompare) >= Math.max(m_Path.turn[0].y, sCompare) - Math.min(m_Path.turn[0].y, sCompare))
                        continue;
                }

                // Both turns sit on row i, in the columns of the two blocks.
                m_Path.turn[0].x = scol;
                m_Path.turn[0].y = i;

                if(srow > i){
                    m_Path.nTurnType[0] = (scol == minCol ? 0 : 1);
                }
                else {
                    m_Path.nTurnType[0] = (scol == minCol ? 2 : 3);
                }

                m_Path.turn[1].x = tcol;
                m_Path.turn[1].y = i;

                if(trow > i){
                    m_Path.nTurnType[1] = (tcol == minCol ? 0 : 1);
                }
                else {
                    m_Path.nTurnType[1] = (tcol == minCol ? 2 : 3);
                }

                // A row strictly between the two blocks makes the detour no longer than the
                // blocks' own row and column distance, so the scan stops there; rows outside let
                // the search go on for a closer one.
                diff++;

                // 두 블록 사이의 행이면 탐색 종료
                if(!((srow <= i && trow <= i) || (srow >= i && trow >= i)))
                    break;
            }

            if(diff > 0)
                return;

            // 세로선으로 연결되는 열 탐색
            for(i = 0; i<MAP_COL; i++){
                // The column scan mirrors the row scan and runs only when no row worked; the
                // compare values reduce to the smaller of scol and tcol, and the break fires when
                // column i lies strictly between the two blocks.
                if(Check_ClearCol(minRow, maxRow, i)
                        && Check_ClearRow(i, scol > i ? scol - 1 : scol + 1, srow)
                        && Check_ClearRow(i, tcol > i ? tcol - 1 : tcol + 1, trow)){

                    if(diff > 0){
                        // 이미 찾은 경로보다 짧지 않으면 스킵
                        int tCompare = (scol - i < tcol - i ? scol : tcol);
                        int sCompare = (scol - m_Path.turn[0].x < tcol - m_Path.turn[0].x ? scol : tcol);
                        if(Math.max(i, tCompare) - Math.min(i, tCompare) >= Math.max(m_Path.turn[0].x, sCompare) - Math.min(m_Path.turn[0].x, sCompare))
                            continue;
                    }

                    m_Path.turn[0].x = i;
                    m_Path.turn[0].y = srow;

                    if(scol > i){
                        m_Path.nTurnType[0] = (srow == minRow ? 0 : 2);
                    }
                    else {
                        m_Path.nTurnType[0] = (srow == minRow ? 1 : 3);
                    }

                    m_Path.turn[1].x = i;
                    m_Path.turn[1].y = trow;

                    if(tcol > i){
                        m_Path.nTurnType[1] = (trow == minRow ? 0 : 2);
                    }
                    else {
                        m_Path.nTurnType[1] = (trow == minRow ? 1 : 3);
                    }

                    diff++;

                    // 두 블록 사이의 열이면 탐색 종료
                    if((scol > i || tcol > i) && (scol < i || tcol < i))
                        break;
                }
            }

            // No straight, one-bend or two-bend route exists.
            if(diff > 0)
                return;

            // 연결 불가
            m_Path.nType = 3;
        }
    }

    /**
     * True when every cell of the row from the lower to the higher column, both included, is
     * empty; the columns may come in either order, so (5, 3) checks columns 3, 4 and 5.
     */
    private boolean Check_ClearRow(int col1, int col2, int row){
        boolean bFlag = true;
        int start = Math.min(col1, col2);
        int end = Math.max(col1, col2);

        for(int i = start; i<=end; i++){
            if(m_nMapData[row][i] != 0){
                bFlag = false;
                break;
            }
        }

        return bFlag;
    }

    /**
     * Column counterpart of Check_ClearRow, inclusive of both row bounds in either order.
     */
    private boolean Check_ClearCol(int row1, int row2, int col){
        boolean bFlag = true;
        int start = Math.min(row1, row2);
        int end = Math.max(row1, row2);

        for(int i = start; i<=end; i++){
            if(m_nMapData[i][col] != 0){
                bFlag = false;
                break;
            }
        }

        return bFlag;
    }

    /**
     * Re-deals the existing codes over the occupied cells: builds one entry per occupied cell in
     * row-major order, fills the entries pair by pair from the current counts, retries when the
     * result equals the current layout, writes it back, and calls Count_DeleteBlock(true), which
     * mixes again while no pair can connect. m_nTypeCount and m_nBlockCount stay unchanged.
     */
    private void MixBlock(){

        int[] temp = new int[m_nBlockCount];
        int[] count = new int[TOTAL_TYPECNT];

        // With a single pair left nothing is mixed.
        if(m_nBlockCount == 2){
            // 블록이 두개 남았을 때는 섞지 않음
            return;
        }

        // 블록 타입 카운트 복사
        for(int i = 0; i<TOTAL_TYPECNT; i++){
            // A copy is consumed so m_nTypeCount keeps the real counts.
            count[i] = m_nTypeCount[i];
        }

        for(int i = 0; i<m_nBlockCount; i++)
            temp[i] = -1;

        // 남은 블록의 종류를 쌍 단위로 새로 배치
        for(int i = 0; i<m_nBlockCount; i++){
            if(temp[i] == -1){
                // Draws slot numbers 1..18 until one with blocks left; because counts are even and
                // fall by 2, a chosen slot has a second block for the partner entry.
                do {
                    temp[i] = Rand(1, TOTAL_TYPECNT);
                } while(count[temp[i]-1] == 0);

                int cnt;
                do {
                    // A later empty entry exists: every entry before i is filled, filled entries
                    // come in pairs and the total is even, so the empty ones, i included, are even
                    // in number and at least two.
                    cnt = Rand(i+1, m_nBlockCount-1);
                }
                while(temp[cnt] != -1);

                temp[cnt] = temp[i];
                count[temp[i]-1] -= 2;
                // Slot numbers 16-18 become item codes: 16 - 15 - 1 + 50 = 50.
                if(temp[i] > BLOCK_TYPECNT){
                    temp[i] = (temp[i] - BLOCK_TYPECNT - 1) + ITEM_HINT;
                    temp[cnt] = temp[i];
                }
            }
        }

        // bFlag stays true only if every cell would keep its code, in which case MixBlock runs
        // again for a layout that actually changes.
        boolean bFlag = true;

        int i, j, cnt;
        cnt = 0;
        for(i = 0; i<MAP_ROW; i++){
            for(j = 0; j<MAP_COL; j++){
                if(m_nMapData[i][j] != 0){
                    if(m_nMapData[i][j] != temp[cnt]){
                        // 재배치전 맵 데이터의 타입과 재배치 후의 타입이 다르면 탈출
                        bFlag = false;
                        break;
                    }

                    cnt++;
                }
            }

            if(!bFlag)
                break;
        }

        if(bFlag){
            MixBlock();
        }
        else {
            // 재배치
            cnt = 0;
            // Writing in the same row-major order puts entry k into the k-th occupied cell.
            for(i = 0; i<MAP_ROW; i++){
                for(j = 0; j<MAP_COL; j++){
                    if(m_nMapData[i][j] != 0){
                        m_nMapData[i][j] = temp[cnt];
                        cnt++;
                    }
                }
            }
            Count_DeleteBlock(true);
        }
    }

    /**
     * Counts connectable equal pairs and stores one in m_Hint. When none exist it mixes at once if
     * bAutoMix, or else shows the mix popup, pausing the countdown and starting the one-second
     * popup timer that DrawPlay watches. It calls FindPath for each candidate, so m_Path
     * afterwards holds the last candidate tested.
     */
    private void Count_DeleteBlock(final boolean bAutoMix){
        m_nDelCount = 0;

        // An empty board needs no hint and must not start a mix.
        if(m_nBlockCount == 0)
            return;

        // 맵에서 제거 가능한 블록을 찾는다.
        for(int i = 0; i<MAP_ROW; i++){
            for(int j = 0; j<MAP_COL; j++){
                if(m_nMapData[i][j] != 0){
                    // 현재 블록 이후의 블록들과 비교
                    int l = j + 1;
                    // Each block is compared only with cells after it in row-major order, the rest
                    // of its own row first and then whole later rows, so each pair is tested once.
                    for(int k = i; k<MAP_ROW; k++){
                        for(; l<MAP_COL; l++){
                            if(m_nMapData[i][j] == m_nMapData[k][l]){
                                FindPath(i, j, k, l);
                                if(m_Path.nType != 3){
                                    // 첫 번째는 항상, 이후에는 50% 확률로 힌트 교체
                                    if(m_nDelCount == 0 || Rand(1, 100) <= 50){
                                        m_Hint.point[0].x = j;
                                        m_Hint.point[0].y = i;
                                        m_Hint.point[1].x = l;
                                        m_Hint.point[1].y = k;
                                    }
                                    m_nDelCount++;
                                }
                            }
                        }

                        // Rows after the block's own row are scanned from column 0.
                        l = 0;
                    }
                }
            }
        }

        if(m_nDelCount == 0){
            if(bAutoMix){
                MixBlock();
            }
            else {
                m_bMixPopup = true;
                m_TPlayTime.Pause();
                m_TMixTime.Reset(1000, true);
            }
        }
    }

    /**
     * Ends play: saves the score if it beats the high score read at Enter, stops the music, clears
     * selection and button state, and arms the two-second timer after which Draw shows the
     * game-over menu.
     */
    private void InitGameOver(){
        // 최고 성적 갱신 검사
        if(m_nScore > m_nHighScore)
            GameManager.GetSingleton().SaveScore(m_nScore);

        if(GameManager.GetSingleton().GetSoundOn())
            m_SndGameBg[m_SndBgIndex].Stop();

        m_bSelectZoom = false;
        m_gameState = GAMEOVER;
        m_nAniCnt = 0;
        m_bItemClick = false;
        m_bButtonClick = false;
        m_nClickCnt = 0;
        m_nSelectClick = OVER_NONE;
        m_TGameOver.Reset(2000, true);
        GameManager.GetSingleton().SoundPlay(GameManager.SND_OVER);
    }

    /**
     * Places a cloud either at start (bStart) or on respawn. At start, Rand(1, 100) below 50, 49
     * of the 100 values, puts it somewhere across the screen; otherwise it sits just past the
     * right edge and waits before appearing. Respawns start at the right edge. Height, speed of
     * 1-3 pixels per frame and an off-screen wait of 30-150 frames are random.
     */
    private void SetCloud(int index, boolean bStart){
        int tmp;
        if(bStart){
            tmp = Rand(1, 100);
            if(tmp < 50)
                m_nCloud[index][0] = Rand(0, GameManager.SCREEN_WIDTH);
            else
                m_nCloud[index][0] = GameManager.SCREEN_WIDTH + 1;
        }
        else {
            m_nCloud[index][0] = GameManager.SCREEN_WIDTH;
        }
        m_nCloud[index][1] = Rand(-35, 30);
        m_nCloud[index][2] = Rand(1, 3);
        m_nCloud[index][3] = Rand(30, 150);
        m_nCloud[index][4] = 0;
    }

    /**
     * Returns an int from nMin to nMax inclusive: Rand(1, 3) takes the absolute value of a random
     * int modulo 3, giving 0 to 2, and adds 1.
     */
    private int Rand(final int nMin, final int nMax){
        return (Math.abs(rand.nextInt()) % ((nMax+1) - nMin)) + nMin;
    }

    /**
     * Route found by FindPath: nType as described at m_Path, point holds the two end cells and
     * turn up to two bend cells (x column, y row), nTurnType the line-sheet frame for each bend,
     * nData the codes at the two ends.
     */
    private class Path {
        public int nType;
        public Point[] point = new Point[2];
        public Point[] turn;
        public int[] nTurnType;
        public int[] nData;

        private Path() {
            point[0] = new Point();
            point[1] = new Point();

            turn = new Point[2];
            turn[0] = new Point();
            turn[1] = new Point();

            nTurnType = new int[2];
            nData = new int[2];
        }

        /**
         * Drops the arrays; the Path must not be used after this, which is why Exit nulls m_Path
         * right after.
         */
        public void Delete() {
            point = null;
            turn = null;
            nTurnType = null;
            nData = null;
        }
    }

    /**
     * Cells of the pair chosen by Count_DeleteBlock, with x as column and y as row; PressPlay
     * reads point[0] as the first block and point[1] as the second.
     */
    private class Hint {
        public Point[] point = new Point[2];
        public Path HintPath;

        private Hint() {
            point[0] = new Point();
            point[1] = new Point();
            HintPath = new Path();
        }

        /**
         * Releases the points and the inner Path; called from Exit before the reference is
         * dropped.
         */
        public void Delete() {
            point = null;
            HintPath.Delete();
            HintPath = null;
        }
    }
}
